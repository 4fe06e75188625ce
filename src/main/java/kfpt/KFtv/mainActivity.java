/*
 * Builds the home screen: two rounded lists filled from fixed text and icon arrays, plus an
 * options menu and a Back-key dialog. The first list opens list_type_Activity with a category
 * title. The second list shares or sends feedback by SMS, shows the about dialog, or closes the
 * activity. The menu and the second list call the same helpers (about, fenxiang), so a change
 * there affects both. The ad manager is initialised before the layout is set.
 */
package kfpt.KFtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.waps.AppConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.AdManager;

public class mainActivity extends Activity {
	private TextView txtInput = null;
	private CornerListView cornerListView_main = null;
	private CornerListView cornerListView_about = null;
	private List<Map<String, Object>> listData_main = null;
	private List<Map<String, Object>> listData_about = null;
	/**
	 * Each CornerListView gets its own SimpleAdapter; after onCreate this field points at the
	 * second one.
	 */
	private SimpleAdapter adapter = null;
	/**
	 * Scratch arrays shared by both setListData methods; each call overwrites them, so after
	 * onCreate they hold the about list's values.
	 */
	private String[] ItemText = null;
	private String[] ItemInfo = null;
	private int[] ItemImg = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.init(mainActivity.this, "YOUR_APP_ID","YOUR_APP_SECRET", 30, false);
		setContentView(R.layout.main);

		// 软键盘始终隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//设置全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		txtInput = (TextView)this.findViewById(R.id.editTextKeyword);
		txtInput.setText(R.string.TextDomain);
		
		cornerListView_main = (CornerListView) findViewById(R.id.setting_list);
		setListData_main();
		// Only the "text" and "img" keys are bound, so the "info" strings stored in each row map
		// are not displayed.
		adapter = new SimpleAdapter(this,
				listData_main,
				R.layout.main_tab_setting_list_item,
				new String[]{"text","img"},
				new int[]{R.id.setting_list_item_text,R.id.setting_list_item_img}
		);
		cornerListView_main.setAdapter(adapter);
		cornerListView_main.setOnItemClickListener(new OnItemClickListenerList_main());
		
		cornerListView_about = (CornerListView) findViewById(R.id.setting_about);
		setListData_about();
		adapter = new SimpleAdapter(this,
				listData_about,
				R.layout.main_tab_setting_list_item,
				new String[]{"text","img"},
				new int[]{R.id.setting_list_item_text,R.id.setting_list_item_img}
		);
		cornerListView_about.setAdapter(adapter);
		cornerListView_about.setOnItemClickListener(new OnItemClickListenerList_about());
	}
	
	/**
	 * Builds one map per row from three parallel arrays read at the same index; they must keep the
	 * same length, or the loop throws ArrayIndexOutOfBoundsException on a shorter one. The row
	 * order fixes the positions handled by OnItemClickListenerList_main.
	 */
	private void setListData_main(){
		listData_main = new ArrayList<Map<String,Object>>();
		ItemText = new String[]{"类型分类","年份分类","地区分类"};
		ItemInfo = new String[]{"爱情,喜剧,伤感,恐怖,历史,军事...","2011.2010.2009.2008...","大陆,香港,台湾,日韩,美剧..."};
		ItemImg  = new int[]{R.drawable.img_delicious,R.drawable.img_date,R.drawable.img_process};
		for (int i=0;i<ItemText.length;i++)
		{
	        Map<String, Object> map = new HashMap<String, Object>();
	        map.put("text", ItemText[i]);
	        map.put("info", ItemInfo[i]);
	        map.put("img", ItemImg[i]);
	        listData_main.add(map);
		}
	}
	
	/**
	 * Builds the second list's rows the same way; its four positions 0 to 3 must match the cases
	 * in OnItemClickListenerList_about.
	 */
	private void setListData_about(){
		listData_about = new ArrayList<Map<String,Object>>();
		ItemText = new String[]{"分享朋友","意见反馈","关于软件","退出程序"};
		ItemInfo = new String[]{"分享给您的好朋友","欢迎您提出宝贵的意见","作者介绍,示例工作室","谢谢,下次光临"};
		ItemImg  = new int[]{R.drawable.img_shipping,R.drawable.img_comment,R.drawable.img_home,R.drawable.img_logout};
		for (int i=0;i<ItemText.length;i++)
		{
	        Map<String, Object> map = new HashMap<String, Object>();
	        map.put("text", ItemText[i]);
	        map.put("info", ItemInfo[i]);
	        map.put("img", ItemImg[i]);
	        listData_about.add(map);
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item sits in its own group (0, 1, 2), and onOptionsItemSelected dispatches on the
        // group id, not the item id.
        menu.add(0, 1, 1, "关于");
        menu.add(1, 2, 2, "分享");
        menu.add(2, 3, 3, "退出");
        return super.onCreateOptionsMenu(menu);
    }
    
    public void about(){
    	new AlertDialog.Builder(mainActivity.this)
		.setTitle(R.string.app_name)
		.setMessage("软件版本："+this.getString(R.string.sysVersion)
				+"\n内部版本："+this.getString(R.string.sysFbDate)
				+"\n版权归属：示例工作室"
				+"\n官方网站：www.tvsite.example"
				+"\n软件说明："+this.getString(R.string.sysSoftDescript)
				)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
    }
    
    /**
     * Opens an SMS composer with no recipient, prefilled with the share text from resources.
     */
    public void fenxiang(){
    	Uri uri = Uri.parse("smsto:");
    	Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    	intent.putExtra("sms_body", this.getString(R.string.sysFxnr));
    	startActivity(intent);
    }
    
    /**
     * Opens an SMS composer addressed to the feedback number, with a fixed prefix in the body.
     */
    public void fankun(){
    	Uri uri = Uri.parse("smsto:13800000000");
    	Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    	intent.putExtra("sms_body", "电视剧资料库反馈意见：");
    	startActivity(intent);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
   	    if (item.getGroupId() == 0) {
   	    	about();
    	}
   	    
   	    if (item.getGroupId() == 1) {
   	    	fenxiang();
    	}
   	    
   	    if (item.getGroupId() == 2) {
   	    	// The third group calls finalize on the AppConnect instance before finishing the
   	    	// activity.
   	    	AppConnect.getInstance(this).finalize();
   	    	this.finish();
    	}
   	    
		return super.onOptionsItemSelected(item);
    }
    
    /**
     * For Back it returns true, so the key is consumed and the activity stays open until the user
     * confirms in the dialog; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean isBack=true;
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		new AlertDialog.Builder(mainActivity.this)
			.setTitle(R.string.app_name)
			.setMessage("是否退出?")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mainActivity.this.finish();
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				// Cancel does nothing; the dialog just closes.
				public void onClick(DialogInterface dialog, int which) {
					}
			}).show();
    		isBack=true;
    	}else{
    		isBack=super.onKeyDown(keyCode, event);
    	}
    	return isBack;
    }
    
	class OnItemClickListenerList_about implements AdapterView.OnItemClickListener
	{
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id
		) {
			// Positions follow the row order in setListData_about: share, feedback, about, exit.
			switch(position)
			{
				case 0:
					fenxiang();
					break;
				case 1:
					fankun();
					break;
				case 2:
					about();
					break;
				case 3:
					mainActivity.this.finish();
					break;
	
			}
		}	
	}
	
	class OnItemClickListenerList_main implements AdapterView.OnItemClickListener
	{
		public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			long id
			) {
			// All three rows open the same list activity; only the "title" extra tells it which
			// category was chosen.
			switch(position)
			{
				case 0://类型分类
					Intent intent0 = new Intent(mainActivity.this,list_type_Activity.class);
					intent0.putExtra("title", "类型分类");
					startActivity(intent0);
					break;
				case 1://年份分类
					Intent intent1 = new Intent(mainActivity.this,list_type_Activity.class);
					intent1.putExtra("title", "年份分类");
					startActivity(intent1);
					break;
				case 2://地区分类
					Intent intent2 = new Intent(mainActivity.this,list_type_Activity.class);
					intent2.putExtra("title", "地区分类");
					startActivity(intent2);
					break;
			}
		}		
	}
    
}
