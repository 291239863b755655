// Stand-in for com.stripe.android.view.CardMultilineWidget of the Stripe Android SDK (8.x).
// Stripe is a billing service and is not part of this build (see com.stripe.android.Stripe).
// A plain vertical LinearLayout, inflatable from XML, with three EditTexts — card number,
// expiry (MM/YY) and CVC — tagged "et_card_number", "et_expiry" and "et_cvc" (the SDK's view
// ids) so tests can find them with findViewWithTag. getCard() returns a Card built from what was
// typed, or null when the input is incomplete or invalid, as the SDK's widget does.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class CardMultilineWidget extends LinearLayout {

    private EditText cardNumberEditText;
    private EditText expiryDateEditText;
    private EditText cvcEditText;

    public CardMultilineWidget(Context context) {
        super(context);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        // Unlike the SDK field, this does not group the digits into blocks of four as they are
        // typed.
        cardNumberEditText = newField(context, "et_card_number", "Card number",
                InputType.TYPE_CLASS_NUMBER, 23);
        expiryDateEditText = newField(context, "et_expiry", "MM/YY",
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 7);
        cvcEditText = newField(context, "et_cvc", "CVC",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);

        addView(cardNumberEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(expiryDateEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(cvcEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static EditText newField(Context context, String tag, String hint, int inputType, int maxLength) {
        EditText editText = new EditText(context);
        editText.setTag(tag);
        editText.setHint(hint);
        editText.setContentDescription(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return editText;
    }

    // The card typed in, or null when number, expiry or CVC is missing or not valid.
    public Card getCard() {
        // Unlike the SDK widget, which also marks invalid fields as errors, this only returns
        // null, and it checks 12 to 19 digits plus Luhn rather than per-brand lengths.
        String number = digitsOnly(cardNumberEditText.getText().toString());
        if (!isValidCardNumber(number)) {
            return null;
        }
        int[] expiry = parseExpiry(expiryDateEditText.getText().toString());
        if (expiry == null) {
            return null;
        }
        String cvc = cvcEditText.getText().toString().trim();
        if (!cvc.matches("[0-9]{3,4}")) {
            return null;
        }
        return new Card(number, expiry[0], expiry[1], cvc);
    }

    private static String digitsOnly(String text) {
        return text.replaceAll("[\\s-]", "");
    }

    private static boolean isValidCardNumber(String number) {
        if (!number.matches("[0-9]{12,19}")) {
            return false;
        }
        // Luhn check
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    // "MM/YY", "MMYY" or "MM/YYYY" -> {month, four-digit year}; null if malformed or expired.
    private static int[] parseExpiry(String text) {
        String value = text.trim().replace(" ", "");
        String monthPart;
        String yearPart;
        if (value.contains("/")) {
            String[] parts = value.split("/", -1);
            if (parts.length != 2) {
                return null;
            }
            monthPart = parts[0];
            yearPart = parts[1];
        } else if (value.length() == 4) {
            monthPart = value.substring(0, 2);
            yearPart = value.substring(2);
        } else {
            return null;
        }
        if (!monthPart.matches("[0-9]{1,2}") || !(yearPart.matches("[0-9]{2}") || yearPart.matches("[0-9]{4}"))) {
            return null;
        }
        int month = Integer.parseInt(monthPart);
        int year = Integer.parseInt(yearPart);
        if (year < 100) {
            year += 2000;
        }
        if (month < 1 || month > 12) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (year < thisYear || (year == thisYear && month < thisMonth)) {
            return null;
        }
        return new int[]{month, year};
    }
}
