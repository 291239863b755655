package com.gartafen.everwin.controller;

// Declared as a field type by PaymentActivityStripe, which never creates or calls it
// (that screen uses its own ProgressDialog), so it has no members.
public class ProgressDialogController {

}
