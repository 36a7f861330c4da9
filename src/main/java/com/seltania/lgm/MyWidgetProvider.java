/*
 * Shows twelve prayer-time strings scraped from a web page in a home-screen widget, caching them
 * in data.txt with the fetch time in date.txt. Each update or broadcast first checks the cache. If
 * data.txt exists and date.txt carries today's date, fileUptoDate reads the cache and setViews
 * renders it. Otherwise ExcSite fetches the page on a background thread, writes both files only
 * when exactly twelve items arrive, then reads data.txt back and calls setViews. The fields loc,
 * isFileUpdated, gosterge and list carry state between these steps. setViews finally writes
 * pup.txt and asks three helpers to schedule alarms.
 */
package com.seltania.lgm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * Rebuilt on every entry point, and replaced again by setViews, so whatever an entry point
	 * pushes is the object the field holds at that moment.
	 */
	RemoteViews views;
	AppWidgetManager widgetManager;
	/**
	 * Action carried by intentR; onReceive compares incoming actions with it to tell a tap on the
	 * refresh row from other broadcasts.
	 */
	public static String WIDGET_BUTTON = "com.seltania.lgm.WIDGET_BUTTON";
	PendingIntent pendingIntentR;
	String url = "http://www.mosque.example/";
	
	/**
	 * Filtered lines of data.txt; setViews reads indices 0 to 11, with 0 to 5 from the date spans
	 * and 6 to 11 from the jammah-date spans.
	 */
	ArrayList<String> list = new ArrayList<String>();
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	views = new RemoteViews(context.getPackageName(), R.layout.wiggy);
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so tapping refreshRow
    	// always sends the WIDGET_BUTTON broadcast.
    	pendingIntentR = PendingIntent.getBroadcast(context, 0, intentR, PendingIntent.FLAG_UPDATE_CURRENT);
    	views.setOnClickPendingIntent(R.id.refreshRow, pendingIntentR);
        // Three cases: file present and dated today renders the cache; file present but stale sets
        // loc 1 and fetches; no file sets loc 2 and fetches.
        if (isFile()){
	    	if (checkIfUpdated() == true){
	    		fileUptoDate(context);
	    	} else {
	    		loc = 1;
	    		fileNotUptoDate(context);
	    	}
        } else {
        	loc = 2;
        	fileNotUptoDate(context);
        }
        widgetManager = AppWidgetManager.getInstance(context);
        // On the cache path this pushes the views setViews built; on the fetch path setViews has
        // not run yet, so only the click handler from above is pushed here.
        widgetManager.updateAppWidget(appWidgetIds,views);
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(MyWidgetProvider.class.getSimpleName(), "action: " + intent.getAction());
    	views = new RemoteViews(context.getPackageName(), R.layout.wiggy);
        widgetManager = AppWidgetManager.getInstance(context);
    	pendingIntentR = PendingIntent.getBroadcast(context, 0, intentR, PendingIntent.FLAG_UPDATE_CURRENT);
    	views.setOnClickPendingIntent(R.id.refreshRow, pendingIntentR);
        
        if (WIDGET_BUTTON.equals(intent.getAction())) {
        	// The progress row replaces the refresh text until setViews hides it again at the end
        	// of its run.
        	views.setViewVisibility(R.id.progressRow, View.VISIBLE);
        	views.setViewVisibility(R.id.refreshText, View.GONE);
        }
        
        if (isFile()){
        	if (checkIfUpdated() == true){
        		fileUptoDate(context);
        	} else {
        		loc = 1;
        		fileNotUptoDate(context);
        	}
        } else {
        	loc = 2;
        	fileNotUptoDate(context);
        }
        // Uses the ComponentName, so every placed instance of the widget is updated, not just
        // given ids.
        widgetManager.updateAppWidget(new ComponentName(context,  MyWidgetProvider.class), views);
        // The base class dispatches standard widget actions such as APPWIDGET_UPDATE to onUpdate,
        // so an update broadcast runs the cache check a second time.
        super.onReceive(context, intent);
    }
    

    /**
     * True after checkIfUpdated finds today's date or after a task writes fresh data; setViews
     * uses it to pick the full layout.
     */
    Boolean isFileUpdated = false;
    Boolean isJsoup = true;
    /**
     * Set only in ExcSite.onPostExecute, to "noUpdateNoNetwork" when a stale file exists or
     * "NoNetwork" when none does.
     */
    String gosterge = null;
    /**
     * Fresh data fills all text and shows the state and fecr rows. Stale data shows the old times
     * with the refresh row and a toast. No data shows only the refresh row and a toast.
     */
    private void setViews(Context context){
    	widgetManager = AppWidgetManager.getInstance(context);
    	views = new RemoteViews(context.getPackageName(), R.layout.wiggy);
        
        if (isFileUpdated == true) {
	    	// Keeps only digits and colons, so a line such as "Fajr 05:12" becomes "05:12".
	    	views.setTextViewText(R.id.textView10, list.get(0).replaceAll("[^\\d:]", ""));
	        // Each time cell is paired with a jammah value shown as an offset, e.g. "15" becomes
	        // "+15 m"; index 7 is never displayed.
	        views.setTextViewText(R.id.textView16, "+"+list.get(6)+" m");
	        views.setTextViewText(R.id.textView11, list.get(1).replaceAll("[^\\d:]", ""));
	        views.setTextViewText(R.id.textView12, list.get(2).replaceAll("[^\\d:]", ""));
	        views.setTextViewText(R.id.textView18, list.get(8).replaceAll("[^\\d:]", ""));
	        views.setTextViewText(R.id.textView13, list.get(3).replaceAll("[^\\d:]", ""));
	        views.setTextViewText(R.id.textView19, list.get(9).replaceAll("[^\\d:]", ""));
	        views.setTextViewText(R.id.textView14, list.get(4).replaceAll("[^\\d:]", ""));
	        views.setTextViewText(R.id.textView20, "+"+list.get(10)+" m");
	        views.setTextViewText(R.id.textView15, list.get(5).replaceAll("[^\\d:]", ""));
	        views.setTextViewText(R.id.textView21, list.get(11).replaceAll("[^\\d:]", ""));
	        views.setViewVisibility(R.id.state,View.VISIBLE);
	        views.setViewVisibility(R.id.refreshRow,View.GONE);
	        views.setViewVisibility(R.id.fecrRow,View.VISIBLE);
	        // These run before writePup rewrites pup.txt; writePup calls all three again after
	        // writing.
	        alarmOrderW.doAlarm(context);
	        adhanOrderW.doAlarm(context);
	        restoreOrderW.doAlarm(context);
        }else {
            if (gosterge == "noUpdateNoNetwork"){
    	        views.setTextViewText(R.id.textView10, list.get(0));
    	        views.setTextViewText(R.id.textView16, "+"+list.get(6)+" m");
    	        views.setTextViewText(R.id.textView11, list.get(1));
    	        views.setTextViewText(R.id.textView12, list.get(2));
    	        views.setTextViewText(R.id.textView18, list.get(8));
    	        views.setTextViewText(R.id.textView13, list.get(3));
    	        views.setTextViewText(R.id.textView19, list.get(9));
    	        views.setTextViewText(R.id.textView14, list.get(4));
    	        views.setTextViewText(R.id.textView20, "+"+list.get(10)+" m");
    	        views.setTextViewText(R.id.textView15, list.get(5));
    	        views.setTextViewText(R.id.textView21, list.get(11)); 
		        views.setViewVisibility(R.id.state,View.GONE);
		        views.setViewVisibility(R.id.refreshRow,View.VISIBLE);
		        views.setViewVisibility(R.id.fecrRow,View.GONE);
		        alarmOrderW.doAlarm(context);
		        adhanOrderW.doAlarm(context);
		        restoreOrderW.doAlarm(context);
		        Toast.makeText(context,"Prayer timetable not updated!\r\nCheck the network connection!", Toast.LENGTH_LONG).show();
            } if (gosterge == "NoNetwork"){
		        // Here list is empty because data.txt could not be read, so writePup below writes
		        // an empty pup.txt.
		        views.setViewVisibility(R.id.state,View.GONE);
		        views.setViewVisibility(R.id.refreshRow,View.VISIBLE);
		        views.setViewVisibility(R.id.fecrRow,View.GONE);
		        Toast.makeText(context,"No internet connection!", Toast.LENGTH_LONG).show();
            }
        }
        // Runs in every branch, ending the progress state started by a refresh tap.
        views.setViewVisibility(R.id.progressRow,View.GONE);
        views.setViewVisibility(R.id.refreshText,View.VISIBLE);
    	pendingIntentR = PendingIntent.getBroadcast(context, 0, intentR, PendingIntent.FLAG_UPDATE_CURRENT);
    	views.setOnClickPendingIntent(R.id.refreshRow, pendingIntentR);
		widgetManager.updateAppWidget(new ComponentName(context,  MyWidgetProvider.class), views);
        writePup(list,context);
    }
    
    /**
     * Field initialisers run at construction, so intentR and the helpers exist before any entry
     * point uses them.
     */
    Intent intentR = new Intent(WIDGET_BUTTON);
    /**
     * Read by ExcSite.onPostExecute only when the fetch failed, to choose the message.
     */
    int loc = 1;
    
    AlarmActivity alarmOrderW = new AlarmActivity();
	AdhanActivity adhanOrderW = new AdhanActivity();
	RestoreActivity restoreOrderW = new RestoreActivity();
	
	/**
	 * Runs the same scrape synchronously on the calling thread. It writes the files whenever at
	 * least one item is found, not only twelve, and returns the item count (0 after an
	 * IOException).
	 */
	public int getFromSite() {
		ArrayList<String> ar = new ArrayList<String>();
		try {
            // Connect to the web site
            Document document = Jsoup.connect(url)
                    .maxBodySize(1024*120)
                    .timeout(10*1000)
                    .get();

            // Items are appended in page order, all date spans first and then all jammah-date
            // spans, which fixes the indices setViews uses.
            Elements prayContainer = document.getElementsByClass("prayers-list");
            Elements datePrays = prayContainer.select("span[class=date]");
            for (Element item : datePrays) {
            	ar.add(item.text());
            }
            datePrays = prayContainer.select("span[class=jammah-date]");
            for (Element item : datePrays) {
            	ar.add(item.text());
            }
            if (ar.size() != 0){
				Date d1 = new Date();
				writeList(ar, d1);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ar.size();
	}
	
	/**
	 * doInBackground fetches off the main thread and sets the flags; onPostExecute then renders on
	 * the main thread from data.txt.
	 */
	private class ExcSite extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		public ExcSite(Context context) {
            mContext = context;
        }
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    ArrayList<String> ar= new ArrayList<String>();
	    
		@Override
	    protected Void doInBackground(Void... params) {
			try {
	            // Connect to the web site
	            Document document = Jsoup.connect(url)
	                    .maxBodySize(1024*120)
	                    .timeout(10*1000)
	                    .get();

	            Elements prayContainer = document.getElementsByClass("prayers-list");
	            Elements datePrays = prayContainer.select("span[class=date]");
	            for (Element item : datePrays) {
	            	ar.add(item.text());
	            }
	            datePrays = prayContainer.select("span[class=jammah-date]");
	            for (Element item : datePrays) {
	            	ar.add(item.text());
	            }
	            // Requires exactly twelve items; 11 or 13 leave both files untouched and mark the
	            // update as failed.
	            if (ar.size() != 12){
					isFileUpdated = false;
					// isJsoup is only ever set to false after construction, so once a fetch fails,
					// later tasks on the same provider instance write nothing.
					isJsoup = false;
	            }
			} catch (IOException e) {
				isJsoup = false;
				isFileUpdated = false;
				e.printStackTrace();
			}
			// date.txt receives the current time, so checkIfUpdated treats the cache as today's
			// from now on.
			if (isJsoup == true){
				Date d1 = new Date();
				writeList(ar, d1);
				isFileUpdated = true;
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			try {
				
				// data.txt is read even after a failed fetch, so with loc 1 the stale file is
				// shown. With loc 2 there is no file: the read throws, and setViews reports it.
				// The list is emptied first, as an update may run a second task on this provider.
				list.clear();
				BufferedReader br = new BufferedReader(new FileReader("/data/data/com.seltania.lgm/data.txt"));
				String lineF;
				while ((lineF = br.readLine()) != null) {
				   list.add(lineF);
				}
				br.close();
			} catch (IOException e) {
			}
				for (int i=0; i<list.size(); i++) {
					list.set(i,list.get(i).replaceAll("[^\\d:]", ""));
		        }
				// With loc 1 a failed fetch still has the old file loaded above.
				if (loc == 1 && isFileUpdated == false){
					gosterge="noUpdateNoNetwork";
					lastDate = date1;
				}
				if (loc == 2 && isFileUpdated == false){
					gosterge="NoNetwork";
				}
				// After a successful fetch gosterge is left alone and setViews takes the
				// fresh-data branch.
				setViews(mContext);
			
	    }
	}	
	
    /**
     * Overwrites pup.txt with one line per entry. A write failure is only logged, and the alarm
     * helpers still run.
     */
    private void writePup(ArrayList<String> list, Context context){
	    try
	    {
	        FileWriter outPup = new FileWriter("/data/data/com.seltania.lgm/pup.txt", false);
	        PrintWriter outpup = new PrintWriter(outPup); 
	        for (int i=0; i<list.size(); i++)
	        {
	        	outpup.println(list.get(i));
	        }
	        outpup.close();
	        
	    }
	    catch( IOException e )
	    {
	        Log.e( "Exception", "File write failed: " + e.toString() ); 
	    }   
	    alarmOrderW.doAlarm(context);
        adhanOrderW.doAlarm(context);
        restoreOrderW.doAlarm(context);
    }
    
    /**
     * Overwrites data.txt with one item per line and date.txt with one timestamp in the pattern
     * checkIfUpdated parses.
     */
    private void writeList(ArrayList<String> list, Date d){
    	
	    try
	    {
	        FileWriter outFile = new FileWriter("/data/data/com.seltania.lgm/data.txt", false);
	        FileWriter outDate = new FileWriter("/data/data/com.seltania.lgm/date.txt", false);
	        PrintWriter outfile = new PrintWriter(outFile); 
	        PrintWriter outdate = new PrintWriter(outDate);
	        for (int i=0; i<list.size(); i++)
	        {
	            outfile.println(list.get(i));
	        }
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String s = formatter.format(d);
	        outdate.println(s);
	        outfile.close();
	        outdate.close();
	    }
	    catch( IOException e )
	    {
	        Log.e( "Exception", "File write failed: " + e.toString() ); 
	    }   
    }
    
	/**
	 * date1 holds the last timestamp parsed from date.txt; dC is the construction time and serves
	 * as "today".
	 */
	Date date1 = null;
    Date lastDate = null;
	Date dC = new Date();
	
	private Boolean isFile(){
        File f = new File("/data/data/com.seltania.lgm/data.txt"); 
        return f.exists();
	}
	
	/**
	 * An IOException skips setViews entirely, leaving the widget as the caller pushes it.
	 */
	private void fileUptoDate(Context context){
		try {
			// An update reaches this from onReceive and again from onUpdate: read into an empty list.
			list.clear();
			BufferedReader brUP = new BufferedReader(new FileReader("/data/data/com.seltania.lgm/data.txt"));
			String lineUP;
			while ((lineUP = brUP.readLine()) != null) {
			   list.add(lineUP);
			}
			brUP.close();
			for (int i=0; i<list.size(); i++) {
				list.set(i,list.get(i).replaceAll("[^\\d:]", ""));
	        }
			setViews(context);
		} catch (IOException e) {
		}
					
	}
	
	/**
	 * Returns at once; rendering happens later in onPostExecute, after the caller has already
	 * pushed its views.
	 */
	private void fileNotUptoDate(Context context){
		new ExcSite(context).execute();
	}
	
	/**
	 * Returns true only when date.txt parses and its date (day of month, month and year) equals
	 * that of dC, which is set when this provider is constructed. A missing file or a parse error
	 * gives false.
	 */
	private Boolean checkIfUpdated(){
		try {
            BufferedReader brD = new BufferedReader(new FileReader("/data/data/com.seltania.lgm/date.txt"));
            String lineD;
            // Every line is parsed and the last one wins; writeList writes a single line.
            while ((lineD = brD.readLine()) != null) {
         	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         	   date1 = formatter.parse(lineD);
            }
            SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
            // Compares day of month and "yyyy-MM" separately, e.g. the 5th of one month against
            // the 5th of the next month gives a differing month and a false result.
            if (MyWidgetProvider.getDayOfMonth(dC) != MyWidgetProvider.getDayOfMonth(date1) || !month.format(dC).equals(month.format(date1))){
             	lastDate = dC;
            	isFileUpdated = false;
            } else {
             	lastDate = date1;
            	isFileUpdated = true;
            }
            brD.close();
        } catch (IOException e) {
        	isFileUpdated = false;
        	lastDate = dC;
        } catch (ParseException e) {
			e.printStackTrace();
        	isFileUpdated = false;
		}
        return isFileUpdated;
	}
	
	/**
	 * Uses the default time zone and locale, the same ones SimpleDateFormat uses when parsing
	 * date.txt.
	 */
	public static int getDayOfMonth(Date aDate) {
	   Calendar cal = Calendar.getInstance();
	   cal.setTime(aDate);
	   return cal.get(Calendar.DAY_OF_MONTH);        
	}
}
