/*
 * Lets the user pick a shop sub-type and then moves to a home screen. Each pick method stores
 * "shopSubType" in the "Login" preferences ("" for the first, "1" for the second) and calls
 * goHomeView. goHomeView opens homeView2 when "homeViewType" is "2" and homeView otherwise. Back
 * presses are ignored, so leaving goes through a pick.
 */
package com.gartafen.everwin;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class subshopTypeSelect extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_018_subshopselect);
        setProgressBarIndeterminateVisibility(true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

    }

    /**
     * setIntent makes getIntent return the new intent; handleIntent reads a search query but does
     * nothing with it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    public void pickType1(View v){
        SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        editor.putString("shopSubType", "");
        // commit writes synchronously, so the value is stored before the next screen starts.
        editor.commit();
        goHomeView();
    }

    public void pickType2(View v){
        SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        editor.putString("shopSubType", "1");
        editor.commit();
        goHomeView();
    }



    /**
     * Any value other than "2", including a missing one (""), opens homeView.
     */
    private void goHomeView(){
        SharedPreferences SP = getSharedPreferences("Login", MODE_PRIVATE);
        String typeID = SP.getString("homeViewType", "");
        if(Objects.equals(typeID, "2")){
            Intent i = new Intent(this, homeView2.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }else{
            Intent i = new Intent(this, homeView.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }


    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    public boolean onQueryTextChange(String query) {
        return false;
    }

    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    public boolean onClose() {

        return false;
    }

    /**
     * The empty body doesn't call super, so back leaves this screen open.
     */
    @Override
    public void onBackPressed() {

    }
}
