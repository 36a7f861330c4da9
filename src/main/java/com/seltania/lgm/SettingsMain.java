/*
 * Shows a settings menu of seven labelled rows with icons, and opens a screen or an external
 * intent by the position tapped. The labels, icons and positions in onItemClick share one order.
 */
package com.seltania.lgm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SettingsMain extends ActionBarActivity {


 @Override
 protected void onCreate(Bundle savedInstanceState)  {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.settings_main);
       ActionBar ab = getSupportActionBar();
       // Replaces the action bar background with a drawable.
       ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderbottomgray));
  
       // Builds the adapter from two parallel arrays, so itemname and imgid must keep the same
       // length and order.
       CustomListAdapter adapter=new CustomListAdapter(this, itemname, imgid);
       list=(ListView)findViewById(R.id.list);
       list.setAdapter(adapter);
       
       list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
           
           // The ifs are independent, but each position matches one value, so one branch runs per
           // tap.
           if(position == 0){
        	   Intent intent = new Intent(SettingsMain.this, adhanSettings.class);
        	   startActivity(intent);
           } if(position == 1){
        	   Intent intent = new Intent(SettingsMain.this, silenceSettings.class);
        	   startActivity(intent);
           } if(position == 2){
        	   // Opens the app's store page with ACTION_VIEW; the system picks the handler.
        	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.seltania.lgm&hl=en_GB"));
        	   startActivity(intent);                           
           } if(position == 3){
	           // Sends the share text as text/plain with no chooser, so the system resolves the
	           // target.
	           Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	           shareIntent.setType("text/plain");
	           shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "LGM Prayer Times\r\nhttps://play.google.com/store/apps/details?id=com.seltania.lgm&hl=en_GB");
	           startActivity(shareIntent);
           } if(position == 4){
        	   // ACTION_SENDTO with a mailto URI carrying a preset subject, so only mail apps
        	   // should match.
        	   Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@appmaker.example?subject=LGM Android"));
        	   startActivity(intent);
           } if(position == 5){
        	   Intent intent = new Intent(SettingsMain.this, info.class);
        	   startActivity(intent);
           } if(position == 6){
        	   Intent intent = new Intent(SettingsMain.this, About.class);
        	   startActivity(intent);
           }
           
          }


     });
 }
 
 ListView list;
 
 
 /**
  * Position in this array is the position onItemClick branches on.
  */
 String[] itemname ={
     "Adhan Settings",
     "Auto-Silence Settings",
     "Rate & Review",
     "Share the app",
     "Contact us",
     "Read me",
     "About"
 };


  /**
   * Icons in the same order as itemname.
   */
  Integer[] imgid={
     R.drawable.ic_notification_black,
     R.drawable.ic_speaker_mute_black,
     R.drawable.ic_favorite_black,
     R.drawable.ic_share_black,
     R.drawable.ic_email_dk,
     R.drawable.ic_help,
     R.drawable.ic_action_about_black
 };
}
