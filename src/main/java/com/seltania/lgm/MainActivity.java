/*
 * Shows a daily prayer timetable. onCreate sizes rows and fonts as fractions of the usable screen
 * height, loads a local page that reports the hijri date through a JavaScript bridge, and starts
 * the Description task. That task reuses a serialized list of twelve time strings from private
 * storage and refetches it with Jsoup when the cache is missing or was saved on another day. It
 * parses the first six times against the clock to find the current row and the time to the next
 * entry, then calls kurmaca. onPostExecute fills the views, highlights a row and runs a one-second
 * countdown, reading the pup, arraySize, k and diff values set in the background.
 */
package com.seltania.lgm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity  extends ActionBarActivity{
	ProgressDialog mProgressDialog;
	/**
	 * Page read by getFromSite; the parser depends on its prayers-list class and its date and
	 * jammah-date spans.
	 */
	String url = "http://www.prayer-times.example/";
	/**
	 * Timetable entries: indices 0-5 hold start times and 6-11 congregation times, in the order
	 * getFromSite collects them. Reading the cache replaces the whole list.
	 */
	ArrayList<String> pup = new ArrayList<String>();
	AlarmActivity alarmOrder = new AlarmActivity();
	RestoreActivity restoreOrder = new RestoreActivity();
	AdhanActivity adhanOrder = new AdhanActivity();
	static int titleHeight;
	/**
	 * Set when the activity is constructed, from system display metrics, which need no context.
	 * onCreate then subtracts the status bar and two 3 dp margins to get the usable height.
	 */
	int dH = getScreenHeight();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 3 dp converted to whole pixels, for example 6 px at density 2.0.
		int ppx = dpToPx(3);
		// Large and xlarge screens on releases before KitKat keep the status bar height in dH.
		// Every other case subtracts it.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
		{
			if(isTablet(getApplicationContext())){ 
			dH = dH - (ppx*2);
			}else{
				dH = dH - getStatusBarHeight()  - (ppx*2);
			}
		}else{
			dH = dH - getStatusBarHeight()  - (ppx*2);
		}
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main);
    
	// Get the date from java script
    WebView myWebView = (WebView) findViewById(R.id.dateWeb);
    myWebView.getSettings().setJavaScriptEnabled(true);
    myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
    myWebView.loadUrl("file:///android_asset/date.html");
    
    // Resize rows
    LinearLayout[] myLayouts = new LinearLayout[]{
 			(LinearLayout)findViewById(R.id.rowcalendar),
 			(LinearLayout)findViewById(R.id.rowtitle),
 			(LinearLayout)findViewById(R.id.row6),
 			(LinearLayout)findViewById(R.id.rowdivider),
 			(LinearLayout)findViewById(R.id.row0),
 			(LinearLayout)findViewById(R.id.row1),
 			(LinearLayout)findViewById(R.id.row2),
 			(LinearLayout)findViewById(R.id.row3),
 			(LinearLayout)findViewById(R.id.row4),
 			(LinearLayout)findViewById(R.id.row5)};
 	 
     // Rows from the divider on (indices 3 to 9, seven rows) each get a twelfth of dH. With a
     // quarter for the calendar and a twelfth plus ppx for each of the two title rows, the total
     // is dH plus 2*ppx, the margin taken away above. Example: dH 1830 gives rows of 152 and a
     // calendar of 457.
     for(int l=3;l<myLayouts.length;l++){
         ViewGroup.LayoutParams params = myLayouts[l].getLayoutParams();
         params.height = dH/12;
         myLayouts[l].setLayoutParams(params);
     }
    myLayouts[0].getLayoutParams().height = dH/4;
    myLayouts[1].getLayoutParams().height = dH/12 + ppx;
    MainActivity.titleHeight = dH/12 + ppx;
    myLayouts[2].getLayoutParams().height = dH/12 + ppx;
    
    
    // Resize fonts
    TextView[] vakitler = new TextView[]{
 			(TextView)findViewById(R.id.textView25),
 			(TextView)findViewById(R.id.textView26),
 			(TextView)findViewById(R.id.textView27),
 			(TextView)findViewById(R.id.title),
 			(TextView)findViewById(R.id.textView1),
 			(TextView)findViewById(R.id.textView2),
 			(TextView)findViewById(R.id.textView3),
 			(TextView)findViewById(R.id.textView4),
 			(TextView)findViewById(R.id.textView5),
 			(TextView)findViewById(R.id.textView6),
 			(TextView)findViewById(R.id.textView7),
 			(TextView)findViewById(R.id.textView8),
 			(TextView)findViewById(R.id.textView9),
 			(TextView)findViewById(R.id.textView10),
 			(TextView)findViewById(R.id.textView11),
 			(TextView)findViewById(R.id.textView12),
 			(TextView)findViewById(R.id.textView13),
 			(TextView)findViewById(R.id.textView14),
 			(TextView)findViewById(R.id.textView15),
 			(TextView)findViewById(R.id.textView16),
 			(TextView)findViewById(R.id.textView17),
 			(TextView)findViewById(R.id.textView18),
 			(TextView)findViewById(R.id.textView19),
 			(TextView)findViewById(R.id.textViewA),
 			(TextView)findViewById(R.id.textViewB),
 			(TextView)findViewById(R.id.remaining)
 			};

 	// Font sizes are given in raw pixels so they scale with dH instead of density. Every view from
 	// index 4 on shares dH/32. The day, month, year and title views are then sized one by one.
 	for(int l=4;l<vakitler.length;l++){
		vakitler[l].setTextSize(TypedValue.COMPLEX_UNIT_PX,  dH/32 );
		}
	vakitler[0].setTextSize(TypedValue.COMPLEX_UNIT_PX , dH/10 );
	vakitler[1].setTextSize(TypedValue.COMPLEX_UNIT_PX , dH/34 );
	vakitler[2].setTextSize(TypedValue.COMPLEX_UNIT_PX , dH/42 );
	vakitler[3].setTextSize(TypedValue.COMPLEX_UNIT_PX , dH/32 );
	// getTextSize returns pixels. Example: dH 1830 gives a size of 1830/42 = 43 px, so dayLift =
	// 17 and yearBottomPadding = 25.
	double yearTextSize = vakitler[2].getTextSize();
	int dayLift =(int) (0.4*yearTextSize);
	int yearBottomPadding =(int) (0.6*yearTextSize);
	vakitler[2].setPadding(0,0, 0,yearBottomPadding);
	vakitler[0].setPadding(0,-dayLift, 0,0);
	final LinearLayout gear = (LinearLayout) findViewById(R.id.gearcontainer);
	// Gives pressed feedback by changing the background colour and opens SettingsMain on release.
	gear.setOnTouchListener(new View.OnTouchListener() {
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
			 boolean handled = false;
		    if (event.getAction() ==   MotionEvent.ACTION_UP) {
		    	Intent intent = new Intent(MainActivity.this, SettingsMain.class);
		    	MainActivity.this.startActivity(intent);
		        gear.setBackgroundColor(Color.parseColor("#eeeeee"));
		        handled =  true ;
		    } 
		    else if(event.getAction() ==   MotionEvent.ACTION_DOWN){
		    	gear.setBackgroundColor(Color.parseColor("#cccccc"));
		        handled =  true ;
		    }
		    else if(event.getAction() ==   MotionEvent.ACTION_CANCEL){
		    	gear.setBackgroundColor(Color.parseColor("#eeeeee"));
		        handled =  true ;
		    }
		    return handled ;
		    }
	});

    // Description looks up views in its field initialisers, so it must be created after
    // setContentView.
    new Description().execute();
    
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Loads or refreshes the timetable off the UI thread, then updates the views. The UI-thread
	 * code reads the values that doInBackground leaves in arraySize, k, diff and pup.
	 */
	public class Description extends AsyncTask<Void, Void, Void>{   
		/**
		 * times holds the six start-time views and jamaa the congregation-time views, one per row
		 * in the rows array.
		 */
		TextView[] times =new TextView[]{
			(TextView)findViewById(R.id.textView9),(TextView)findViewById(R.id.textView11),
			(TextView)findViewById(R.id.textView12), (TextView)findViewById(R.id.textView14),
			(TextView)findViewById(R.id.textView16), (TextView)findViewById(R.id.textView18)
				};		
		TextView[] jamaa =new TextView[]{
				(TextView)findViewById(R.id.textView10),(TextView)findViewById(R.id.textViewA),
			     (TextView)findViewById(R.id.textView13), (TextView)findViewById(R.id.textView15),              	
				(TextView)findViewById(R.id.textView17),(TextView)findViewById(R.id.textView19)
				};	
		LinearLayout[] rows = new LinearLayout[]{
 			(LinearLayout)findViewById(R.id.row0),
 			(LinearLayout)findViewById(R.id.row1),
 			(LinearLayout)findViewById(R.id.row2),
 			(LinearLayout)findViewById(R.id.row3),
 			(LinearLayout)findViewById(R.id.row4),
 			(LinearLayout)findViewById(R.id.row5)};
		TextView remaining = (TextView)findViewById(R.id.remaining);
		long diff;
		/**
		 * 99 means no row matched, and 1 means no fetch was made. getFromSite overwrites this with
		 * the number of entries it found, 0 marks a cache that could not be read, and -1 later
		 * marks unparseable times.
		 */
		int k = 99;
		int arraySize = 1;
 	@Override
 	protected void onPreExecute() {
 		super.onPreExecute();
 		// Create a progressdialog
		mProgressDialog = new ProgressDialog(MainActivity.this);
		// Set progressdialog title
		mProgressDialog.setTitle("Prayer Timetable");
		// Set progressdialog message
		mProgressDialog.setMessage("Updating...");
		mProgressDialog.setIndeterminate(false);
		// Show progressdialog
		mProgressDialog.show();
 	}
 	@Override
 	protected Void doInBackground(Void... params) {
 		try{
 			// The "date" file holds the Date of the last full fetch, written together with "data"
 			// by writeToFile.
 			FileInputStream fin1 = openFileInput("date");
 			ObjectInputStream ois1 = new ObjectInputStream(fin1);
 			Date d2 = (Date) ois1.readObject();
 			ois1.close();
			// The day of month, the month and the year are compared. A different date triggers a
			// fetch before the cached list is read.
			SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
			if(getDayOfMonth(new Date()) != getDayOfMonth(d2) || !month.format(new Date()).equals(month.format(d2))){
				arraySize =  getFromSite();
			} 
			// getFromSite rewrites this file only after a full result, so a failed refetch still
			// reads the old list. arraySize then equals neither 1 nor 12, and only the connection
			// message is shown.
			FileInputStream fin = openFileInput("data");
			ObjectInputStream ois = new ObjectInputStream(fin);
			pup = (ArrayList<String>)ois.readObject();
			ois.close();
 		}catch(FileNotFoundException e){
 			// No saved fetch date, for example on first run: fetch first, then try to read
 			// whatever list exists.
 			arraySize =  getFromSite();
 				try {
 					FileInputStream fin = openFileInput("data");
 					ObjectInputStream ois = new ObjectInputStream(fin);
 					pup = (ArrayList<String>)ois.readObject();
 					ois.close();
 				} catch (FileNotFoundException e1) {
 					e1.printStackTrace();
 				} catch (StreamCorruptedException e1) {
 					e1.printStackTrace();
 				} catch (IOException e1) {
 					e1.printStackTrace();
 				} catch (ClassNotFoundException e1) {
 					e1.printStackTrace();
 				}
 		} catch (StreamCorruptedException e) {
			// An unreadable cache sets arraySize to 0, which skips the time calculation and leads
			// to the connection message.
			e.printStackTrace();
			arraySize = 0;
		} catch (IOException e) {
			e.printStackTrace();
			arraySize = 0;
		} catch (ClassNotFoundException e) {
 			e.printStackTrace();
 			arraySize = 0;
		}
 		// Calculation runs only after a full fetch (12) or when the cache was reused without
 		// fetching (1).
 		if(arraySize == 12 || arraySize == 1){
 		Date[] dates = new Date[7];
 		//Calculate remaining time
 		try {
 			Time today = new Time(Time.getCurrentTimezone());
 			today.setToNow();
 			int curr_year = today.year;
 			int curr_month = today.month+1;
 			int curr_day = today.monthDay;
 			int curr_hour = today.hour;
 			int curr_minute = today.minute;
 		//Filter pup data and get ready for comparison
 			pup.set(0, pup.get(0).replaceAll("[^\\d:]", ""));
 			pup.set(2, pup.get(2).replaceAll("[^\\d:]", ""));
 			pup.set(3, pup.get(3).replaceAll("[^\\d:]", ""));
 			pup.set(9, pup.get(9).replaceAll("[^\\d:]", ""));
 			pup.set(5, pup.get(5).replaceAll("[^\\d:]", ""));
 			pup.set(7, pup.get(7).replaceAll("[^\\d:]", ""));
 			pup.set(1, pup.get(1).replaceAll("[^\\d:]", ""));
 			pup.set(3, pup.get(3).replaceAll("[^\\d:]", ""));
 			pup.set(4, pup.get(4).replaceAll("[^\\d:]", ""));
 			pup.set(8, pup.get(8).replaceAll("[^\\d:]", ""));
 			pup.set(11, pup.get(11).replaceAll("[^\\d:]", ""));
 			writePup(pup);
 			// Index 0 is the current time, and indices 1-6 are today's date joined to entries 0-5.
 			// Month, day and minute are not zero-padded, which the lenient parse accepts.
 			String[] date = {
 					curr_year+"-"+ curr_month+"-"+ curr_day+" "+curr_hour+":"+curr_minute,
 			curr_year+"-"+ curr_month+"-"+ curr_day+" "+ pup.get(0),
 			curr_year+"-"+ curr_month+"-"+ curr_day+" "+ pup.get(1),
 			curr_year+"-"+ curr_month+"-"+ curr_day+" "+ pup.get(2),
 			curr_year+"-"+ curr_month+"-"+ curr_day+" "+ pup.get(3),
 			curr_year+"-"+ curr_month+"-"+ curr_day+" "+ pup.get(4),
 			curr_year+"-"+ curr_month+"-"+ curr_day+" "+ pup.get(5)};
 			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
 			// The first ParseException ends the loop, so that element and all later ones stay
 			// null.
 			for(int i= 0; i<=6;i++){
 				dates[i] = formatter.parse(date[i]);
 			} 
 			}catch (ParseException e) {
 				e.printStackTrace();
 			}
 			Date simdi = dates[0];
 			Date fecr = dates[1];
 			//get whole millisecond
 			long longSimdi = simdi.getTime();
 			// A null only at index 6 (entry 5 unparseable) is replaced by a copy of index 5. A
 			// null anywhere earlier stops the scan and marks the result -1.
 			Boolean checkNull = true;
 			for(int i=0; i<dates.length;i++){
 				if(dates[i]==null){
 					if(i==6){
 						dates[6] = dates[5];
 					}else{
 						checkNull = false;
 						i = dates.length;
 					}
 					}
 			}
 			if(checkNull==true){
 			// fecr still holds the first timetable time, kept before sorting. After the sort,
 			// simdi's position shows where now falls among the six times.
 			Arrays.sort(dates);
 			}else{
 				arraySize = -1;
 			}
 			if(arraySize != -1){
 			long longDiff = fecr.getTime() - longSimdi;
 		 	// Reference comparison: the sort is stable, so the current-time object ends last only
 		 	// when it is later than all six times. The wait is then counted to the first time on
 		 	// the next day. Example: now 22:00 and first time 05:00 gives -17 h + 24 h = 7 h.
 		 	if(simdi == dates[6]){
 				diff = longDiff + 86400000;
 			}
 			else{
 				diff = longDiff;
 			}
			// Slots 1-5 include simdi itself when now lies between two times, so a match sets diff
			// to the next sorted time and k to the row of the last passed time. Example: times
			// 05:00, 13:00, 16:30 and now 14:00 sorts now into slot 2, giving k = 1 and diff = 2.5
			// h. When now is first or last, k stays 99.
			for(int i=1; i<6;i++){
				if(dates[i].getTime()-longSimdi == 0){
					diff = dates[i+1].getTime()-longSimdi;
 						k = i-1;
					break;
				}
 			}	
			// Triggers the alarm helpers only once a timetable list is present.
			if(pup.size() != 0){
				kurmaca();
			}
 			}
 		}
		return null;
 	}
 	@Override
 	protected void onPostExecute(Void result) {
 		System.out.println("arraySize"+arraySize);
 		// -1 still shows the times as text but skips the highlight and the countdown, because diff
 		// and k were not set.
 		if(arraySize == 12 || arraySize == 1 || arraySize == -1){
 		times[0].setText(pup.get(0));
 		jamaa[0].setText(pup.get(6));
 		times[1].setText(pup.get(1));	
 		times[2].setText(pup.get(2));
 		jamaa[2].setText(pup.get(8));
 		times[3].setText(pup.get(3));
 		jamaa[3].setText(pup.get(9));	
 		times[4].setText(pup.get(4));
 		jamaa[4].setText(pup.get(10));
 		times[5].setText(pup.get(5));
 		jamaa[5].setText(pup.get(11));
 		// The last row is highlighted by default and stays so when no row matched (k 99). This
 		// covers now being before the first time or after the last.
 		rows[5].setBackgroundColor(Color.parseColor("#d5e9ef"));
 		if(k != 99 && arraySize != -1){
 			rows[k].setBackgroundColor(Color.parseColor("#d5e9ef"));
 			rows[5].setBackgroundColor(Color.parseColor("#ffffff"));
 		}
 		if(arraySize != -1){
		// Counts down diff in one-second ticks and shows hours:minutes:seconds without padding.
		// Example: 9000500 ms left gives 9000 s, shown as 2:30:0.
		new CountDownTimer(diff, 1000) {
			public void onTick(long millisUntilFinished) {
			    long seconds_left = millisUntilFinished / 1000;
			    int day = (int) (seconds_left/86400);
		        seconds_left %= 86400;
		        int hours = (int) (seconds_left/3600);
		        seconds_left %= 3600;
		        int minutes = (int) (seconds_left/60);
		        int seconds = (int) (seconds_left%60);
			     String remainingTime = hours+":"+minutes+":"+ seconds;
		         remaining.setText(remainingTime);
			     }
			     public void onFinish() {
			         remaining.setText("Ended!");
			     }
			  }.start();
 		}else{
 			remaining.setText("Check if any update available!");
 		}
 		}else{
 			Toast.makeText(getApplicationContext(), "Check Internet Connection!", Toast.LENGTH_LONG).show();
 			remaining.setText("Check Internet Connection!");
 		}
 		mProgressDialog.dismiss();
 		}
	}
	/**
	 * Reads the platform's status_bar_height dimension and returns 0 when the resource is not
	 * found.
	 */
	public int getStatusBarHeight() { 
		  int result = 0;
		  int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		  if (resourceId > 0) {
		      result = getResources().getDimensionPixelSize(resourceId);
		  } 
		  return result;
		}
	/**
	 * True for the large and xlarge screen-size buckets.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/**
	 * Uses system density, so it works before any context exists. The cast truncates, for example
	 * 3 dp at density 1.5 gives 4 px.
	 */
	public static int dpToPx(int dp) {
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
	/**
	 * Full display height in pixels from system metrics, before any status bar is subtracted.
	 */
	public static int getScreenHeight() {
	    return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Fetches the page, collects every date span and then every jammah-date span under
	 * prayers-list, and returns how many texts were found. An IOException from the request leaves
	 * the list empty and returns 0.
	 */
	public int getFromSite(){
		ArrayList<String> ar = new ArrayList<String>();
		try{
		   // The body read is capped at 120 KiB and the request times out after 10 seconds.
		   Document doc = Jsoup.connect(url).maxBodySize(120*1024).timeout(10*1000).get();
		   Elements timeTab = doc.getElementsByClass("prayers-list");
		   for (Element description  : timeTab.select("span[class=date]")) {
			   ar.add(description.text());
		   }
		   for (Element description  : timeTab.select("span[class=jammah-date]")) {
			   ar.add(description.text());
			}
		   // The caches are written only when the whole timetable (12 entries) was found, so a
		   // failed or partial fetch keeps the previous files.
		   if(ar.size() == 12){	   
			   Date d1  = new Date();
			   writeToFile(ar, d1);
			   writeList(ar, d1);
			  }
		    }catch (IOException e){
			   e.printStackTrace();
		        }
		    	   return ar.size();
		   }
	 /**
	  * Serializes the list to "data" and the fetch time to "date" in private storage.
	  * doInBackground reads these back with ObjectInputStream, so the types written must stay
	  * ArrayList and Date.
	  */
	 private void writeToFile(ArrayList<String> data,Date d) {
	        try {
	        	FileOutputStream fout  = openFileOutput("data", MODE_PRIVATE);
	        	FileOutputStream fout1  = openFileOutput("date", MODE_PRIVATE);
	        	ObjectOutputStream oos = new ObjectOutputStream(fout);
	        	ObjectOutputStream oos1 = new ObjectOutputStream(fout1);
	        	 oos.writeObject(data);
	        	oos1.writeObject(d);
	
	    	    oos.close();
	    		oos1.close();
	        }
	        catch (IOException e) {
	            Log.e("Exception", "File write failed: " + e.toString());
	        } 
	    }
	 /**
	  * Writes plain-text copies into the package data directory, overwriting earlier ones: one
	  * entry per line, and the fetch time as yyyy-MM-dd HH:mm:ss.
	  */
	 private void writeList(ArrayList<String> data,Date d) {
	   	      try {
	   	    	 FileWriter outFile = new FileWriter("/data/data/com.seltania.lgm/data.txt", false);
	   	      	 FileWriter outDate = new FileWriter("/data/data/com.seltania.lgm/date.txt", false);
	   	         PrintWriter out = new PrintWriter(outFile);
	   	      	 PrintWriter outD = new PrintWriter(outDate);
	   	         for(int i =0; i < data.size();i++){
	   	         out.println(data.get(i));
	   	         }
	   	     SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   	   	String s = formatter.format(d);
	     		 outD.println(s);
	         out.close();
	         outD.close();
	        } catch (IOException e) {
	      	  Log.e("Exception", "File write failed: " + e.toString());
	        }
	    }
	 /**
	  * Overwrites pup.txt with the digit-and-colon cleaned list, one entry per line.
	  */
	 private void writePup(ArrayList<String> data){
		 try {
	   	      	 FileWriter outPup = new FileWriter("/data/data/com.seltania.lgm/pup.txt", false);
	   	         PrintWriter out = new PrintWriter(outPup);
	   	         for(int i =0; i < data.size();i++){
	   	        	 out.println(data.get(i));
	   	         }
	         out.close();
		 } catch (IOException e) {
	   	  Log.e("Exception", "File write failed: " + e.toString());
	     }	 
	 }
	 
	public class WebAppInterface {
	    Context mContext;
	    TextView dayView = (TextView)findViewById(R.id.textView25);
	    TextView monthView = (TextView)findViewById(R.id.textView26);
	    TextView yearView = (TextView)findViewById(R.id.textView27);
	    String hijriDay = "DD";
	    String hijriMonth = "Month";
	    String hijriYear = "YEAR";


	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Receive the hijri date from the web page and show it */
	    @JavascriptInterface
	    public void setDay(String day,String month,String year) {
	    hijriDay = day;
	    hijriMonth = month;
	    hijriYear = year;
				 // Bridge calls arrive off the UI thread, so the TextViews are updated through
				 // runOnUiThread.
				 MainActivity.this.runOnUiThread(new Runnable() {
					 @Override
				     public void run() {
						dayView.setText(hijriDay);
						monthView.setText(hijriMonth);
					    yearView.setText(hijriYear);
				     }
				 });
			}
	    
	    }
	
	/**
	 * Passes the application context to the alarm, adhan and restore helpers, in that order.
	 */
	public void kurmaca(){
		

		Context context =  getApplicationContext();
		alarmOrder.doAlarm(context);
	       adhanOrder.doAlarm(context);
	       restoreOrder.doAlarm(context);
	       
	}
	/**
	 * Returns the cached list, or the argument unchanged when the file cannot be read.
	 */
	public ArrayList<String> readFromFile(ArrayList<String> aL){
		try {
			FileInputStream fin = openFileInput("data");
			  ObjectInputStream ois = new ObjectInputStream(fin);
			  aL = (ArrayList) ois.readObject();
			  ois.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		return aL;
		 
	}
	/**
	 * Returns the saved fetch date, or the argument unchanged when the file cannot be read.
	 */
	public Date readFromFile(Date d2){
		try {
			FileInputStream fin1 = openFileInput("date");
			  ObjectInputStream ois1 = new ObjectInputStream(fin1);
			   d2 = (Date) ois1.readObject();
			   ois1.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		return d2;	 
	}
	
	/**
	 * Uses a Calendar in the default time zone, so the day compared follows the device's zone.
	 */
	public static int getDayOfMonth( Date aDate ) {
        Calendar cal = Calendar.getInstance();
        cal.setTime( aDate );
        return cal.get( Calendar.DAY_OF_MONTH );
     }
}
