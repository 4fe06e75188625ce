/*
 * Shows one page of a remote listing as rows with a poster image, score, director, cast and year,
 * and opens a detail screen when a row is tapped. The list URL and title come from the launching
 * Intent. Paging buttons and sort-order radio buttons show a placeholder row at once, then post
 * updateThread to a background HandlerThread. updateThread fills the page number and order into
 * the URL, downloads and scans the HTML, fetches each poster, and hands the rows and their detail
 * URLs back to the main thread. GoUrl and listData are replaced together, so row positions always
 * line up with the detail URLs.
 */
package kfpt.KFtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kfpt.utils.HttpDownloader;

public class list_info_Activity extends Activity {
	
	private ListView MovieListView=null;
	private List<Map<String, Object>> listData = null;
	private SimpleAdapter adapter = null;
	/**
	 * Texts for the placeholder rows built by setListData.
	 */
	private String[] ItemText = null;
	private String apptitle = null;
	/**
	 * URL template from the Intent; it must hold "{1}" for the page number and "{pxfs}" for the
	 * sort order, which updateThread replaces on every load.
	 */
	private String PickUrl = null;
	private String PickUrlPage = null;
	private RadioGroup radioOrder=null;
	private RadioButton radio1=null;
	private RadioButton radio2=null;
	private RadioButton radio3=null;
	private RadioButton radio4=null;
	/**
	 * Sort code sent in "{pxfs}". It starts as "5", the same value radio1 sets.
	 */
	private String order="5";
	private TextView  pageSize=null;
	private TextView  pageCount=null;
	private TextView  pageIndex=null;
	private ImageButton pageUp=null;
	private ImageButton pageDown=null;
	/**
	 * Detail URLs in the same order as the rows in listData. Item clicks look one up by row
	 * position, and an empty list means placeholder rows are shown.
	 */
	private ArrayList<String> GoUrl = null;
	/**
	 * updateThread runs on this thread, so the page and its images are not downloaded on the main
	 * thread; it hands the rows to the main thread when the page is read.
	 */
	private HandlerThread loader = new HandlerThread("list_info");
	/**
	 * Posts to this handler run on the loader thread rather than the main thread.
	 */
	private Handler handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_info);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The thread must be started before getLooper is called, because getLooper returns null
		// for a thread that has not started.
		this.loader.start();
		this.handler = new Handler(this.loader.getLooper());
		
		Intent intent = getIntent();
		this.apptitle = intent.getStringExtra("title").toString();
		this.PickUrl = intent.getStringExtra("url").toString();
		this.setTitle(this.getString(R.string.app_name)+"-"+this.apptitle);
		
		this.pageSize = (TextView) this.findViewById(R.id.Pagesize);
		this.pageIndex = (TextView) this.findViewById(R.id.PageIndex);
		this.pageIndex.setText("1");
		this.pageCount = (TextView) this.findViewById(R.id.PageCount);
		this.pageUp = (ImageButton) this.findViewById(R.id.imageButtonPageUp);
		this.pageDown = (ImageButton) this.findViewById(R.id.imageButtonPageDown);
		
		// Previous page; never goes below page 1
		this.pageUp.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Shows the loading placeholder and clears GoUrl, so taps are ignored until the
				// new page arrives.
				list_info_Activity.this.setListData(0);
				list_info_Activity.this.bindList();
				int page=1;
				try{
					page=Integer.parseInt(list_info_Activity.this.pageIndex.getText().toString())-1;
				}catch(Exception ex){}
				// Example: on page "1", 1-1 gives 0, which is set back to 1, so the first page
				// simply reloads.
				if(page==0){page=1;}
				list_info_Activity.this.pageIndex.setText(String.valueOf(page));
				// The fetch runs half a second later on the loader thread and reads the page
				// number just written here.
				list_info_Activity.this.handler.postDelayed(updateThread, 500);
			}
			
		});
		
		// Next page
		this.pageDown.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				int page=1;
				try{
					page=Integer.parseInt(list_info_Activity.this.pageIndex.getText().toString())+1;
				}catch(Exception ex){}
				// If the page label cannot be parsed, page stays 1 and the first page is loaded.
				list_info_Activity.this.pageIndex.setText(String.valueOf(page));
				list_info_Activity.this.setListData(0);
				list_info_Activity.this.bindList();
				list_info_Activity.this.handler.postDelayed(updateThread, 500);
			}
			
		});
		
		// Sort order buttons
		this.radioOrder = (RadioGroup) this.findViewById(R.id.radioGroup);
		this.radio1 = (RadioButton)this.findViewById(R.id.radiogz);
		this.radio2 = (RadioButton)this.findViewById(R.id.radiozx);
		this.radio3 = (RadioButton)this.findViewById(R.id.radiorb);
		this.radio4 = (RadioButton)this.findViewById(R.id.radiohp);
		
		this.radioOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup group, int id) {
				// The four branches differ only in the sort code. Each one resets the list to the
				// loading placeholder and schedules a new fetch.
				if (list_info_Activity.this.radio1.getId() == id ){
					list_info_Activity.this.order="5";
					list_info_Activity.this.setListData(0);
					list_info_Activity.this.bindList();
					list_info_Activity.this.handler.postDelayed(updateThread, 500);
				}
				if (list_info_Activity.this.radio2.getId() == id ){
					list_info_Activity.this.order="2";
					list_info_Activity.this.setListData(0);
					list_info_Activity.this.bindList();
					list_info_Activity.this.handler.postDelayed(updateThread, 500);
				}
				if (list_info_Activity.this.radio3.getId() == id ){
					list_info_Activity.this.order="3";
					list_info_Activity.this.setListData(0);
					list_info_Activity.this.bindList();
					list_info_Activity.this.handler.postDelayed(updateThread, 500);
				}
				if (list_info_Activity.this.radio4.getId() == id ){
					list_info_Activity.this.order="4";
					list_info_Activity.this.setListData(0);
					list_info_Activity.this.bindList();
					list_info_Activity.this.handler.postDelayed(updateThread, 500);
				}
			}
			
		});
		
		MovieListView = (ListView)findViewById(R.id.setting_list);
		this.setListData(0);
		this.bindList();
		MovieListView.setOnItemClickListener(new OnItemClickListenerList());
		
		Toast.makeText(this, "\u6570\u636e\u52a0\u8f7d\u4e2d...", Toast.LENGTH_SHORT).show();
		// Both posts queue the same Runnable on the loader thread. When the first run finishes, it
		// removes any copy still waiting.
		this.handler.postDelayed(updateThread, 500);
		this.handler.post(updateThread);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loader's looper, so fetches that have not started yet are dropped.
		this.loader.quit();
	}
	
	private void bindList(){
		// A new adapter is built on every call, so whatever listData holds at that moment is
		// shown. Each key is paired with the view id at the same index.
		this.adapter = new SimpleAdapter(
				this,
		        this.listData,
		        R.layout.main_tab_setting_list_info,
		        new String[] { "tv_title","tv_daoyan","tv_year","tv_ping","tv_yanyuan","tv_img" },
		        new int[] { R.id.setting_list_item_text ,R.id.setting_list_item_daoyan,R.id.setting_list_item_year,R.id.setting_list_item_ping,R.id.setting_list_item_yanyuan,R.id.setting_list_item_img});
		// Lets downloaded bitmaps be shown in the image views
		this.adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
				String textRepresentation) {
				// Downloaded rows carry a Bitmap, which is set here. Placeholder rows carry a
				// drawable resource id, so this returns false and SimpleAdapter's default binding
				// shows that resource.
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					return true;
				} else
					return false;
			}
		});
		MovieListView.setAdapter(adapter);
		MovieListView.setDivider(new ColorDrawable(Color.rgb(232, 232, 234)));

	}

	
	// 0: loading placeholder, 1: load failed placeholder
	private void setListData(int status){
		// Both lists are replaced rather than cleared, so lists handed over earlier by
		// updateThread are not changed.
		this.GoUrl = new ArrayList<String>();
		this.listData = new ArrayList<Map<String, Object>>();
		
		if(status==0){
			this.ItemText=new String[]{"\u6570\u636e\u52a0\u8f7d\u4e2d..."};
		}
		if(status==1){
			this.ItemText=new String[]{"\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u76842G/3G/WLAN\u7f51\u7edc\u662f\u5426\u6253\u5f00"};
		}		

		// If status is neither 0 nor 1, ItemText keeps whatever it held before.
		for(int i=0;i<this.ItemText.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tv_title", this.ItemText[i]);
			map.put("tv_img",R.drawable.kftv_logo);

	    	this.listData.add(map);
			}
		
	}
	
	class OnItemClickListenerList implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Placeholder rows have no detail URL, so only the rows of a loaded page open the detail
			// screen.
			if(list_info_Activity.this.GoUrl.size()>0){
				Toast.makeText(list_info_Activity.this, "\u6570\u636e\u52a0\u8f7d\u4e2d...", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(list_info_Activity.this, tv_info_Activity.class);
				// position indexes GoUrl directly; this only holds because pageUrls and pageRows
				// were filled one entry at a time, side by side.
				intent.putExtra("tv_url", list_info_Activity.this.GoUrl.get(position));
				list_info_Activity.this.startActivity(intent);
			}
			
		}
	}
		
	Runnable updateThread = new Runnable() {

		public void run() {
			
			// The page's detail URLs and rows; the main thread takes them over when the page is read.
			final ArrayList<String> pageUrls = new ArrayList<String>();
			final List<Map<String, Object>> pageRows = new ArrayList<Map<String, Object>>();
			
			// Fill page number and sort order into the list URL
			list_info_Activity.this.PickUrlPage=list_info_Activity.this.PickUrl.replace("{1}", list_info_Activity.this.pageIndex.getText());
			// Example: with the page label "3" and order "2", "...-{pxfs}-2-{1}-..." becomes
			// "...-2-2-3-...".
			list_info_Activity.this.PickUrlPage=list_info_Activity.this.PickUrlPage.replace("{pxfs}",list_info_Activity.this.order);
			System.out.println("PickUrlPage:"+list_info_Activity.this.PickUrlPage);

			// With no active network, nothing is downloaded, and the failure placeholder is shown
			// on the main thread.
			if(list_info_Activity.this.NetWorkStatus()==false){
				list_info_Activity.this.runOnUiThread(new Runnable() {
					public void run() {
						list_info_Activity.this.setListData(1);
						list_info_Activity.this.bindList();
					}
				});
				// Drops any other queued run of this Runnable, so one trigger leads to at most one
				// load.
				list_info_Activity.this.handler.removeCallbacks(updateThread);
			}else{			
				HttpDownloader http = new HttpDownloader();
				// Runs on the loader thread, so this blocking download does not stall the UI.
				String str=http.download(list_info_Activity.this.PickUrlPage);		
				// Read before the parse loop, because the loop replaces str with ever shorter
				// tails.
				final String count = list_info_Activity.this.getPageCount(str);
				try{	
		
					// Each entry in the page starts with a "twBg1" marker
					int i=str.indexOf("twBg1");
					String strNode = "";
					while(i>=0){
						// Skips the five characters of "twBg1". Each later step cuts strNode just
						// past a marker and reads up to the next delimiter.
						strNode=str.substring(i+5,str.length()-1);
						i=strNode.indexOf("href");
						// +6 skips href and the =" that follows, so tv_url runs up to the closing
						// quote.
						strNode=strNode.substring(i+6,strNode.length()-1);
						String tv_url = strNode.substring(0,strNode.indexOf("\""));
						strNode=strNode.substring(i+5,strNode.length()-1);
						// +5 skips src=" and +7 below skips title=", leaving each value up to its
						// closing quote.
						strNode=strNode.substring(strNode.indexOf("src")+5,strNode.length()-1);
						String tv_img = strNode.substring(0,strNode.indexOf("\""));
						strNode=strNode.substring(strNode.indexOf("title")+7,strNode.length()-1);
						String tv_title=strNode.substring(0,strNode.indexOf("\""));
						// The score is the text inside <strong> joined with the text after
						// </strong> up to </span>.
						strNode=strNode.substring(strNode.indexOf("<strong>")+8,strNode.length()-1);
						String tv_ping=strNode.substring(0,strNode.indexOf("</strong>"));
						strNode=strNode.substring(strNode.indexOf("</strong>")+9,strNode.length()-1);
						tv_ping=tv_ping+strNode.substring(0,strNode.indexOf("</span>"));
						// Each of the three label markers is two characters; +3 also skips the one
						// character after it. The field then runs to the next </p>.
						strNode=strNode.substring(strNode.indexOf("\u5bfc\u6f14")+3,strNode.length()-1);
						String tv_daoyan=strNode.substring(0,strNode.indexOf("</p>"));						
						strNode=strNode.substring(strNode.indexOf("\u4e3b\u6f14")+3,strNode.length()-1);
						String tv_yanyuan=strNode.substring(0,strNode.indexOf("</p>"));
						strNode=strNode.substring(strNode.indexOf("\u5e74\u4efd")+3,strNode.length()-1);
						String tv_year=strNode.substring(0,strNode.indexOf("</p>"));
						// The description is read up to the next "<a" but is not shown, because
						// bindList maps no view to tv_descript.
						strNode=strNode.substring(strNode.indexOf("twP\">")+5,strNode.length()-1);
						String tv_descript=strNode.substring(0,strNode.indexOf("<a"));
				
						Map<String, Object> map = new HashMap<String, Object>();
				
						map.put("tv_title", tv_title);
						// One image download per row, on this background thread, before the row is
						// added.
						Bitmap mBitmap = http.getBitmapFromUrl(tv_img);
						map.put("tv_img",mBitmap);	
						map.put("tv_ping","\u8bc4\u5206\uff1a"+tv_ping);
						map.put("tv_daoyan","\u5bfc\u6f14\uff1a"+getTag_A(tv_daoyan,1));
						map.put("tv_yanyuan","\u6f14\u5458\uff1a"+getTag_A(tv_yanyuan,2));
						map.put("tv_year","\u5e74\u4efd\uff1a"+getTag_A(tv_year,1));
						map.put("tv_descript","\u4ecb\u7ecd\uff1a"+tv_descript.trim());
						map.put("tv_url", tv_url.trim());
						// The URL and the row are added in the same step, which keeps GoUrl
						// positions matched to rows.
						pageUrls.add(tv_url.trim());
				    	pageRows.add(map);
								
						// Continue parsing after the current entry
						str=strNode;
						i=str.indexOf("twBg1");
					}
				}catch(Exception ex){
					System.out.print("Exception:"+ex.toString());
				}
				
				
				list_info_Activity.this.runOnUiThread(new Runnable() {
					public void run() {
						// Runs on the main thread. Views are only changed here, and both lists are
						// swapped in together.
						list_info_Activity.this.pageCount.setText(count);
						list_info_Activity.this.GoUrl = pageUrls;
						list_info_Activity.this.listData = pageRows;
						// No parsed rows, for example when the first marker is missing, shows the
						// failure placeholder instead of an empty list.
						if(list_info_Activity.this.listData.size()==0){
							list_info_Activity.this.setListData(1);
						}
						
						list_info_Activity.this.pageSize.setText("12");
						list_info_Activity.this.bindList();
					}
				});
				// Removes waiting duplicates, such as the second post from onCreate, so the page
				// is not fetched again.
				list_info_Activity.this.handler.removeCallbacks(updateThread);
			}
		}
    };
    
	// x==1: text inside the first tag; x==2: texts of all links, space separated
	public String getTag_A(String str,int x){
		String tv_val = "";
		if(x==1){
			tv_val = "\u83b7\u53d6\u5931\u8d25";
			try{
				int i=str.indexOf(">");
				str=str.substring(i+1,str.length()-1);
				tv_val = str.substring(0,str.indexOf("</"));
			}catch(Exception ex){
				return tv_val;
			}
		}
		if(x==2){
			try{
				while(true){
					int i=str.indexOf("\" >");
					if(i<0){break;}
					// +3 skips the quote-space-bracket marker. Each pass shortens str, so the loop
					// ends once no marker is left.
					str=str.substring(i+3,str.length()-1);
					tv_val = tv_val+str.substring(0,str.indexOf("</a>"))+" ";
				}
			}catch(Exception ex){
				return tv_val;
			}
		}
		return tv_val;
	}
	
	// Reads the page count from the second-to-last "data-key" attribute; "1" if not found
	String getPageCount(String Html){
    	String getPage="";
		try{
			// Example: "...data-key=\"7\">..data-key=\"x\"" cuts before the last marker, skips the
			// 10 characters of data-key=" on the one before it, and reads "7". A value that is not
			// a number falls back to "1".
			getPage=Html.substring(0,Html.lastIndexOf("data-key"));
			getPage=getPage.substring(getPage.lastIndexOf("data-key")+10,getPage.length()-1);
			getPage=getPage.substring(0,getPage.indexOf("\""));
			Integer.parseInt(getPage);
		}catch(Exception ex){getPage="1";}
		return getPage;
	}
	
    private boolean NetWorkStatus() {   
        ConnectivityManager cwjManager = (ConnectivityManager)this.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);      
        
        boolean netStatus = false;   
        // getActiveNetworkInfo returns null when no network is connected, which leaves the result
        // false.
        if(cwjManager.getActiveNetworkInfo()!=null){
        	netStatus = cwjManager.getActiveNetworkInfo().isAvailable();
        }
       
        return netStatus;   
    }    
    
}
