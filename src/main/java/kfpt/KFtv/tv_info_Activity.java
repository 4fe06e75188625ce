/*
 * Shows one drama's details in three tabs: basic data, plot and per-episode notes. onCreate sets
 * placeholder texts and builds the tabs. It then starts a worker thread that downloads the page
 * named by the "tv_url" extra into the page field and posts updateThread to the handler.
 * updateThread runs on the main thread and cuts the fields out of the page by repeated substring
 * searches, each starting where the last one ended, so the fields must appear on the page in the
 * order the code reads them. The poster image is fetched on a second worker thread and posted back
 * the same way.
 */
package kfpt.KFtv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kfpt.utils.HttpDownloader;

public class tv_info_Activity extends Activity {
	private TextView title = null;//tv标题

	private TextView tv_title = null;//tv标题
	private ImageView tv_img = null;//tv图片
	private TextView  tv_daoyan = null;//tv导演
	private TextView  tv_jishu = null;//tv集数
	private TextView  tv_yanyuan = null;//tv演员
	private TextView  tv_type = null;//tv类型
	private TextView  tv_year = null;//tv年代
	private TextView  tv_descript = null;//tv描述
	
	private ListView tv_list_fengji = null;//电视剧分集列表

	private String str_url = null;//电视剧资料连接
	/**
	 * Written by the download thread before it posts updateThread, which is the only reader.
	 */
	private String page = null;// the page, downloaded on a worker thread

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_info);
		
		// 软键盘始终隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//设置全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//获取传递过来的参数
		str_url = this.getIntent().getStringExtra("tv_url").toString();
		
		this.setTitle(this.getString(R.string.app_name));

		//初始化控件
		tv_list_fengji = (ListView) this.findViewById(R.id.tab3_listview);

		title = (TextView) findViewById(R.id.title);
		tv_title = (TextView) findViewById(R.id.tab1_title);
		tv_daoyan = (TextView) findViewById(R.id.tab1_daoyan);
		tv_yanyuan = (TextView) findViewById(R.id.tab1_yanyuan);
		tv_type = (TextView) findViewById(R.id.tab1_type);
		tv_year = (TextView) findViewById(R.id.tab1_year);
		tv_descript = (TextView) findViewById(R.id.tab2_descript);
		tv_jishu = (TextView) findViewById(R.id.tab1_jishu);
		tv_img = (ImageView) findViewById(R.id.tab1_img);

		//设置初始化默认值
		title.setText("电视剧：加载中...");
		tv_title.setText("名称：加载中...");
		tv_daoyan.setText("导演：加载中...");
		tv_yanyuan.setText("主演：加载中...");
		tv_type.setText("类型：加载中...");
		tv_year.setText("年份：加载中...");
		tv_descript.setText("加载中...");
		tv_jishu.setText("集数：加载中...");
		
		//设置Tabhost标签
		TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		tabs.setup();
		RelativeLayout rel1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.minitab, null);
		((TextView) rel1.findViewById(R.id.tab_label)).setText("基本资料");
		RelativeLayout rel2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.minitab, null);
		((TextView) rel2.findViewById(R.id.tab_label)).setText("剧情介绍");
		RelativeLayout rel3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.minitab, null);
		((TextView) rel3.findViewById(R.id.tab_label)).setText("分集介绍");
		tabs.addTab(tabs.newTabSpec("tag1").setIndicator(rel1).setContent(R.id.tab1));
		tabs.addTab(tabs.newTabSpec("tag2").setIndicator(rel2).setContent(R.id.tab2));
		tabs.addTab(tabs.newTabSpec("tag3").setIndicator(rel3).setContent(R.id.tab3));
		// A worker thread downloads the drama's page; updateThread then shows it on the main thread.
		new Thread() {
			public void run() {
				page = new HttpDownloader().download(str_url);
				handler.post(updateThread);
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run there and may touch views.
	 */
	Handler handler = new Handler();
	Runnable updateThread = new Runnable() {
		public void run() {
			HttpDownloader http = new HttpDownloader();
			String html = page;
			System.out.println("str_url:" + str_url);
			System.out.println("html:" + html);


			// The network check comes after the download; with no active network the failure texts
			// are shown whatever the page holds.
			if (!NetWorkStatus()) {
				//标题等刷新
				title.setText("加载失败!请保持您的2G/3G/WLAN网络连接正常");
				tv_daoyan.setText("导演：加载失败!");
				tv_yanyuan.setText("主演：加载失败!");
				tv_type.setText("类型：加载失败!");
				tv_year.setText("年份：加载失败!");
				tv_descript.setText("加载失败!");
				tv_jishu.setText("集数：加载失败!");
			} else {
				try {
					// If "pic_cur" is absent, indexOf gives -1 and substring throws, as it does on
					// a null page; the outer catch then shows the failure texts.
					int indexof = 0;
					
					indexof = html.indexOf("pic_cur");
					// Every cut ends at length() - 1, so each step also drops the last character
					// of the remaining text.
					html = html.substring(indexof, html.length() - 1);
					// The +5 skips the five characters of src=" so the URL starts at the cut and
					// ends at the next quote.
					html = html.substring(html.indexOf("src=") + 5, html.length() - 1);
					String tmp_img = html.substring(0, html.indexOf("\""));
					System.out.println("tmp_img:" + tmp_img);
					// The image is downloaded on a worker thread and shown when it arrives. A failed
					// image load is ignored so the text fields are still filled.
					new Thread() {
						public void run() {
							try{
								// http and tmp_img are not reassigned afterwards, so the inner
								// thread can capture them.
								final Bitmap bitmap = http.getBitmapFromUrl(tmp_img);
								handler.post(new Runnable() {
									public void run() {
										tv_img.setImageBitmap(bitmap);
									}
								});
							}catch(Exception ex){
							}
						}
					}.start();

					// The +7 skips title=" so tmp_title is the attribute value up to its closing
					// quote; it fills both the header and the name field.
					html = html.substring(html.indexOf("title") + 7, html.length() - 1);
					String tmp_title = html.substring(0, html.indexOf("\""));
					System.out.println("tmp_title:" + tmp_title);
					tv_title.setText("名称：" + tmp_title);
					title.setText(tmp_title);

					html = html.substring(html.indexOf("<em>") + 4, html.length() - 1);
					String temp_jishu = html.substring(0, html.indexOf("</em>"));
					tv_jishu.setText("集数：" + temp_jishu);
					System.out.println("temp_jishu:" + temp_jishu);

					// Skips the five characters <em>( and reads up to )</em>; getTag_A mode 1 then
					// takes the link text inside.
					html = html.substring(html.indexOf("<em>(") + 5, html.length() - 1);
					String temp_year = html.substring(0, html.indexOf(")</em>"));
					temp_year = getTag_A(temp_year,1);
					tv_year.setText("年份：" + temp_year);
					System.out.println("temp_year:" + temp_year);

					// Each three-character label is skipped by +3. The director uses mode 1 (first
					// link only), while actors and genres use mode 2 (all links, space-joined).
					html = html.substring(html.indexOf("导演：") + 3, html.length() - 1);
					String temp_daoyan = html.substring(0, html.indexOf("</p>"));
					temp_daoyan = getTag_A(temp_daoyan,1);
					tv_daoyan.setText("导演：" + temp_daoyan);
					System.out.println("temp_daoyan:" + temp_daoyan);

					html = html.substring(html.indexOf("主演：") + 3, html.length() - 1);
					String temp_yanyuan = html.substring(0, html.indexOf("</p>"));
					temp_yanyuan = getTag_A(temp_yanyuan,2);
					tv_yanyuan.setText("主演：" + temp_yanyuan);
					System.out.println("temp_yanyuan:" + temp_yanyuan);

					html = html.substring(html.indexOf("类型：") + 3, html.length() - 1);
					String temp_type = html.substring(0, html.indexOf("</p>"));
					temp_type = getTag_A(temp_type,2);
					tv_type.setText("类型：" + temp_type);
					System.out.println("temp_type:" + temp_type);

					// The +14 skips the twelve characters of display:none plus the two that
					// follow; the plot is the text up to the next <p.
					html = html.substring(html.indexOf("display:none") + 14, html.length() - 1);
					String temp_descript = html.substring(0, html.indexOf("<p"));
					tv_descript.setText(temp_descript.trim());
					System.out.println("temp_descript:" + temp_descript);


					ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
					try{
						String temp_ji_no = "";//分集no
						String temp_ji_descript = "";//分集表述
						// Each pass reads one <dt> link text as the episode label and the
						// following <dd> body as its notes. The loop ends at the first missing
						// <dt> or <dd>, or at a label without 集. Any exception here is swallowed,
						// so the episodes gathered so far are still shown.
						while (true) {
							Map<String, String> map = new HashMap<String, String>();

							indexof = html.indexOf("<dt>");
							if (indexof >= 0) {
								html = html.substring(indexof + 4, html.length() - 1);
								html = html.substring(html.indexOf("\">") + 2, html.length() - 1);
								temp_ji_no = html.substring(0, html.indexOf("</a>"));

								if(temp_ji_no.contains("集")){
									map.put("no", temp_ji_no);
								}else{
									break;
								}
							} else {
								break;
							}
							indexof = html.indexOf("<dd>");
							if (indexof >= 0) {
								html = html.substring(indexof + 4, html.length() - 1);
								temp_ji_descript = html.substring(0, html.indexOf("</dd>"));

								map.put("descript", temp_ji_descript);
								// A row is added only once both its label and notes are found, so
								// a <dt> with no following <dd> is dropped.
								listData.add(map);
							} else {
								break;
							}
						}
					} catch(Exception ex){
					}
					//显示数据
					SimpleAdapter adapter = new SimpleAdapter(
							tv_info_Activity.this,
							listData,
							R.layout.tv_info_item,
							new String[] { "no", "descript" },
							new int[] { R.id.tablist_item_1, R.id.tablist_item_2 }
					);
					tv_list_fengji.setAdapter(adapter);
				} catch (Exception ex) {
					System.out.print("Exception:" + ex.toString());
					//标题等刷新
					title.setText("加载失败!请登录http://www.tvsite.example/下载最新程序");
					tv_daoyan.setText("加载失败!");
					tv_yanyuan.setText("加载失败!");
					tv_type.setText("加载失败!");
					tv_year.setText("加载失败!");
					tv_descript.setText("加载失败!");
					tv_jishu.setText("加载失败!");
				}
			}
			// 然后,删除这个队列中还存在的
			handler.removeCallbacks(updateThread);
		}
	};

	/**
	 * 判断当前的网络状况为可链接状态
	 */
	private boolean NetWorkStatus() {
		// Returns false when there is no active network; otherwise returns whether that network
		// reports itself available.
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) this.getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cwjManager.getActiveNetworkInfo() != null) {
			netStatus = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		return netStatus;
	}
	
	/**
	 * 截取Tag_A标签的内容
	 */
	public String getTag_A(String str,int x){
		// Mode 1 returns the text between the first > and the next </, so <a href="x">2011</a>
		// gives 2011, or 获取失败 if a cut throws. Mode 2 repeatedly jumps past the next "> and
		// appends the text up to </a>, followed by a space, if it is not blank. It stops when no
		// "> remains or a cut throws, keeping what was collected. Any other x returns an empty
		// string.
		String result = "";
		if(x == 1){
			result = "获取失败";
			try {
				int indexof = str.indexOf(">");
				str = str.substring(indexof+1,str.length()-1);
				result = str.substring(0,str.indexOf("</"));
			}catch (Exception ex) {
			}
		}
		if(x == 2){
			try {
				String temp = "";
				while (true) {
					int indexof= str.indexOf("\">");
					if (indexof >= 0) {
						str = str.substring(indexof+2,str.length()-1);
						temp = str.substring(0,str.indexOf("</a>"));
						if(temp.trim().length()>0){
							result += (temp+" ");
						}
					}else{
						break;
					}
				}
			}catch (Exception ex) {
			}
		}
		return result;
	}
	
}
