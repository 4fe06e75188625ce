/*
 * Lists browsing categories for the group named in the Intent title, and opens list_info_Activity
 * for the tapped one. setListData compares the title with three fixed labels. For the one that
 * matches, it chooses a URL pattern and two arrays of the same length: display names and the
 * category ids filled into the pattern. The click handler fills in only "{0}". It leaves "{1}" and
 * "{pxfs}" for list_info_Activity to replace with the page number and sort order.
 */
package kfpt.KFtv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class list_type_Activity extends Activity {
	
	private CornerListView cornerListView=null;
	private List<Map<String, Object>> listData = null;
	private SimpleAdapter adapter = null;
	private String[] ItemText = null;
	/**
	 * Category ids in the same order as ItemText. The clicked row's position selects the id.
	 */
	private String[] ItemUrlId = null;
	private String apptitle = null;
	/**
	 * URL pattern of the chosen group, with "{0}" for the category id.
	 */
	private String PickUrlFormat = null;
	private String PickUrl = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_type);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		Intent intent = getIntent();
		// The title both names the window and selects the category group in setListData, so it
		// must be one of the three labels compared there.
		this.apptitle = intent.getStringExtra("title").toString();
		this.setTitle(this.getString(R.string.app_name)+"-"+this.apptitle);
		
		cornerListView = (CornerListView)findViewById(R.id.setting_list);
		this.setListData();
		// Each row shows only its name, taken from the "text" key.
		adapter = new SimpleAdapter(
		        this,
		        this.listData,
		        R.layout.main_tab_setting_list_item,
		        new String[] { "text"},
		        new int[] { R.id.setting_list_item_text});
		cornerListView.setAdapter(adapter);
		cornerListView.setOnItemClickListener(new OnItemClickListenerList());
		
	}
	
	
	// Chooses the category list and URL pattern by the activity title
	private void setListData(){
		// A new list is built, and rows are added in array order, so list position equals the
		// index into ItemText and ItemUrlId.
		this.listData = new ArrayList<Map<String, Object>>();
		
		if(this.apptitle.equals("\u7c7b\u578b\u5206\u7c7b")){
			this.PickUrlFormat="http://list.iqiyi.com/www/2/-{0}-----------{pxfs}-2-{1}-1---.html";
			this.ItemText=new String[]{"\u8a00\u60c5","\u5386\u53f2","\u6218\u4e89","\u8c0d\u6218","\u6b66\u4fa0","\u53e4\u88c5","\u4f20\u8bb0","\u73b0\u4ee3","\u5e74\u4ee3","\u90fd\u5e02","\u519c\u6751","\u5076\u50cf","\u5211\u4fa6","\u60ac\u7591","\u60c5\u666f","\u4f26\u7406","\u751f\u6d3b","\u5bab\u5ef7","\u52b1\u5fd7","\u9769\u547d","\u4e3b\u65cb\u5f8b","\u540d\u8457","\u513f\u7ae5","\u559c\u5267","\u5546\u6218","\u795e\u8bdd","\u7f6a\u6848","\u79d1\u5e7b","\u7a7f\u8d8a","\u9752\u5c11","\u53cd\u8150","\u620f\u8bf4"};
			this.ItemUrlId = new String[]{"20","21","22","290","23","24","25","26","27","28","29","30","31","32","33","35","136","139","147","142","137","143","36","135","140","145","149","34","148","144","146","141"};
		}
		
		if(this.apptitle.equals("\u5e74\u4efd\u5206\u7c7b")){
			// In this group the id is a year. The final entry has its own id, "20000", rather than
			// a year number.
			this.PickUrlFormat="http://list.iqiyi.com/www/2/-----------{0}-{pxfs}-2-{1}-1---.html";
			this.ItemText=new String[]{"2011","2010","2009","2008","2007","2006","2005","2004","2003","2002","2001","2000","\u66f4\u65e9"};
			this.ItemUrlId = new String[]{"2011","2010","2009","2008","2007","2006","2005","2004","2003","2002","2001","2000","20000"};
		}
		
		
		if(this.apptitle.equals("\u5730\u533a\u5206\u7c7b")){
			this.PickUrlFormat="http://list.iqiyi.com/www/2/{0}------------{pxfs}-2-{1}-1---.html";
			this.ItemText=new String[]{"\u5185\u5730","\u9999\u6e2f","\u53f0\u6e7e","\u97e9\u56fd","\u7f8e\u5267","\u6cf0\u5267","\u5176\u4ed6"};
			this.ItemUrlId = new String[]{"15","16","1117","17","18","1114","19"};
		}
		

		for(int i=0;i<ItemText.length;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", ItemText[i]);
	    	this.listData.add(map);
			}
		
	}
	
	class OnItemClickListenerList implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Put the chosen category id into the URL pattern
			list_type_Activity.this.PickUrl=list_type_Activity.this.PickUrlFormat.replace("{0}",list_type_Activity.this.ItemUrlId[position]);
			
			Toast.makeText(list_type_Activity.this.getBaseContext(), "\u6570\u636e\u52a0\u8f7d\u4e2d...", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(list_type_Activity.this, list_info_Activity.class);
			// list_info_Activity reads these "url" and "title" extras. The title becomes part of
			// its window title.
			intent.putExtra("url", list_type_Activity.this.PickUrl);
			intent.putExtra("title", list_type_Activity.this.ItemText[position]);
			list_type_Activity.this.startActivity(intent);
		}
	}
	
	
}
