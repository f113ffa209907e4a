package watch.xiaoxin.sd.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.PedoAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.PedoDataBean;
import watch.xiaoxin.sd.util.AutoSMSReceiver;
import watch.xiaoxin.sd.util.CustomPopMenu;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.OnCustomMenuClickListener;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.UpdateManager;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class MainActivity extends WXXBaseActivity {

	private static final String TAG = "MainActivity";
	private ImageView circleLy;
	private ListView pedoList;
	private PullDownView pullDownView;
	private EfficientAdapter adapter;

	private AnimationDrawable anim;

	private TextView pedoEnergyTv;
	private TextView pedoDistanceTv;
	private DateSelectView dateSelView;
	
	private ArrayList<PedoDataBean> pedoDataList;
	private ArrayList<PedoDataBean> pedoDataOrigList;
	
	private CustomPopMenu menu;
	
	private UpdateManager mUpdateManager;
	
	private String totalCar = "0";
	private String totalDis = "0";
	
	private AutoSMSReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.circleLy = (ImageView) findViewById(R.id.circle_image);
		anim = (AnimationDrawable) circleLy.getBackground();
		menu = new CustomPopMenu(getApplicationContext(), listener);
		WXXUtils.activity = this;
		
		smsReceiver = new AutoSMSReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);
		registerReceiver(smsReceiver, filter); 
		
		dateSelView = (DateSelectView)findViewById(R.id.dateselect_view);
		dateSelView.setAction(new DateSelectAction() {
			
			@Override
			public void doAction(DateSelectView view, String dateStr) {
				Log.d(TAG, "dateSelView  click ...");
				showProgressDialog(requestHandler);
				initData(new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						if(progressDialog != null)
							progressDialog.dismiss();
						refreshUI(pedoDataList);
						pullDownView.notifyDidDataLoad(pedoDataOrigList.isEmpty());
					}

				},dateSelView.getSelectDateStr());
			}
		});
		pedoEnergyTv = (TextView)findViewById(R.id.pedo_energy_tv);
		pedoDistanceTv = (TextView)findViewById(R.id.pedo_distance_tv);
		
		pullDownView = (PullDownView)findViewById(R.id.pedoList);
        pullDownView.enableAutoFetchMore(true, 0);
        pedoList = pullDownView.getListView();
        pedoList.setDivider(null);
        pedoList.setCacheColorHint(Color.TRANSPARENT);
        adapter = new EfficientAdapter(this, new ArrayList<PedoDataBean>());
        pedoList.setAdapter(adapter);
        
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
        	
            @Override
            public void onRefresh() {
            	refreshData(new Handler(){
            		
            		@Override
    				public void handleMessage(Message msg) {
            			try {
            				pedoDataList.addAll(0, (ArrayList<PedoDataBean>) msg.obj);
        					refreshUI(pedoDataList);
        					pullDownView.notifyDidRefresh(pedoDataList.isEmpty());
            			} catch (Exception e) {
            				Log.e(TAG, e.getMessage());
            			}
    				}
            	});
            }

            @Override
            public void onLoadMore() {
                loadMoreData(new Handler(){
                	
                	@Override
    				public void handleMessage(Message msg) {
            			try {
            				if(pedoDataList==null){
            					pullDownView.notifyDidLoadMore(true);
            				}else{
            					for(int i=0;i<WXXConstants.LOAD_ITEMS&&pedoDataOrigList.size()>0;i++){
            						pedoDataList.add(pedoDataOrigList.remove(0));
            					}
            					refreshUI(pedoDataList);
            					pullDownView.notifyDidLoadMore(pedoDataOrigList.isEmpty());
            				}
            			} catch (Exception e) {
            				Log.e(TAG, e.getMessage());
            			}
    				}
                });
            }
        });
        if ("".equals(WXXUtils.getLoginFlag(getApplicationContext()))) {
        	mUpdateManager = new UpdateManager(this);
	        // 检查软件更新
	        mUpdateManager.checkUpdateInfo();
	        WXXUtils.setLoginFlag(getApplicationContext(), "true");
        }
        /** 将Activity添加到Activity栈*/
       ExitApplication.getInstance().addActivity(this); 
	}
	
	private void initData(final Handler handler,final String dateStr){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					pedoDataOrigList = PedoAction.queryPedoDataForLst(getApplicationContext(),requestHandler,dateStr);
					//总耗热和总里程取最后一条记录的值
					if(pedoDataOrigList.size() > 0){
						totalCar = String.valueOf(pedoDataOrigList.get(pedoDataOrigList.size() - 1).totalEnergy);
						totalDis = String.valueOf(pedoDataOrigList.get(pedoDataOrigList.size() - 1).totalDistance);
					}
					pedoDataList = new ArrayList<PedoDataBean>();
					for(int i=0;i<WXXConstants.LOAD_ITEMS&&pedoDataOrigList.size()>0;i++){
						pedoDataList.add(pedoDataOrigList.remove(0));
					}
					handler.obtainMessage(0,convertToShowList(pedoDataList)).sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}).start();
	}
	
	private void refreshData(final Handler handler){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ArrayList<PedoDataBean> freshPedoData;
					if(pedoDataList!=null&&pedoDataList.size()>0){
						String datetimeStr = WXXUtils.datetimeToStr(new Date(pedoDataList.get(0).datatime+60000L));
						freshPedoData = PedoAction.queryRefreshPedoDataForLst(getApplicationContext(),requestHandler,datetimeStr);
					}else{
						freshPedoData = PedoAction.queryPedoDataForLst(getApplicationContext(),requestHandler,dateSelView.getSelectDateStr());
					}
					//新记录带来当天的总耗热和总里程
					if(freshPedoData.size() > 0){
						totalCar = String.valueOf(freshPedoData.get(freshPedoData.size() - 1).totalEnergy);
						totalDis = String.valueOf(freshPedoData.get(freshPedoData.size() - 1).totalDistance);
					}
					handler.obtainMessage(0,freshPedoData).sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}).start();
	}
	
	private void loadMoreData(final Handler handler){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					//等待1秒
					Thread.sleep(1000); 
				} catch (Exception e) {
					Thread.interrupted();
					Log.e(TAG, e.getMessage());
				}
				handler.obtainMessage(0,null).sendToTarget();
			}
		}).start();
	}
	
	private ArrayList<PedoDataBean> getPedoData(){
		ArrayList<PedoDataBean> dataList = PedoAction.queryPedoDataForLst(this,requestHandler,dateSelView.getSelectDateStr());
		return convertToShowList(dataList);
	}
	
	private ArrayList<PedoDataBean> convertToShowList(ArrayList<PedoDataBean> dataList){
		ArrayList<PedoDataBean> showList = new ArrayList<PedoDataBean>();
		if(dataList!=null&&dataList.size()>0){
			for(PedoDataBean pedoDataBean:dataList){
				PedoDataBean info = new PedoDataBean();
				info.timeInfo = pedoDataBean.timeInfo;
				info.isTitle = true;
				showList.add(info);
				
				info = new PedoDataBean();
				info.bushu = pedoDataBean.bushu;
				info.energy = pedoDataBean.energy;
				info.distance = pedoDataBean.distance;
				info.totalBushu = (int) pedoDataBean.totalBushu;
				info.totalDistance = (int) pedoDataBean.totalDistance;
				info.totalEnergy = (int) pedoDataBean.totalEnergy;
				
				info.memo = getString(R.string.dadun_t);
				if (info.distance < 10) {
					info.memo = getString(R.string.dadun_t);
					info.status = 1;
				} else if (10 <= info.distance&& 100 > info.distance) {
					info.memo = getString(R.string.zhengchang_t);
					info.status = 2;
				} else {
					info.memo = getString(R.string.yundong_t);
					info.status = 3;
				}
				showList.add(info);
			}
			return showList;
		}
		return showList;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((WXXApplication)getApplication()).setCurrPage(WXXConstants.PAGE_MAIN);
		WXXUtils.activity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		int flag = getIntent().getIntExtra("flag", 0);
		if(flag == WXXConstants.EXIT_APPLICATION){
			//表示主界面退出，退出登录记录
			clearLoginFlag();
			finish();
			return;
		}else if(flag == WXXConstants.ZHUXIAO_APPLICATION){
			//表示重新登录
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		
		initData(new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if(progressDialog != null)
					progressDialog.dismiss();
				startPedoAnim();
				refreshCircleHandler.sendEmptyMessageDelayed(123, 2080);
			}

		},dateSelView.getSelectDateStr());
		
	}
	
	private void clearLoginFlag(){
		WXXUtils.setLoginFlag(getApplicationContext(), "");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	Handler refreshCircleHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 123:
				anim.stop();
				refreshUI(pedoDataList);
				break;

			default:
				break;
			}
		}
	};

	private void startPedoAnim() {
		anim.start();
	}

	private static class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<PedoDataBean> mListArray;
        private Context context;
        private float density;

        private PedoDataBean tItemInfo;
        
        public EfficientAdapter(Context context, ArrayList<PedoDataBean> list) {
            mInflater = LayoutInflater.from(context);
            mListArray = list;
            this.context = context;
            density = this.context.getResources().getDisplayMetrics().density;
        }
        
        public void setmListArray(ArrayList<PedoDataBean> mListArray) {
			this.mListArray = mListArray;
		}

		public int getCount() {
            return mListArray.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.main_pedo_list_item, null);
            	 holder = new ViewHolder();
                 holder.textTime = (TextView) convertView.findViewById(R.id.textItem1);
                 holder.imageTime = (ImageView) convertView.findViewById(R.id.imageItem1);
                 holder.textBushu = (TextView) convertView.findViewById(R.id.textItem2);
                 holder.imageBushu = (ImageView) convertView.findViewById(R.id.imageItem2);
                 holder.textEnergy = (TextView) convertView.findViewById(R.id.textItem3);
                 holder.imageEnergy = (ImageView) convertView.findViewById(R.id.imageItem3);
                 convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            tItemInfo = mListArray.get(position);
            if(tItemInfo.isTitle){
            	convertView.setBackgroundResource(R.drawable.main_pedolistitem_selector);
            	convertView.setPadding(0, 0, 0, 0);
            	holder.textTime.setText(tItemInfo.timeInfo);
            	holder.imageTime.setBackgroundResource(R.drawable.time_axis);
            	holder.imageBushu.setVisibility(View.GONE);
            	holder.textBushu.setVisibility(View.GONE);
            	holder.imageEnergy.setVisibility(View.GONE);
            	holder.textEnergy.setVisibility(View.GONE);
            }else{
            	convertView.setBackgroundResource(R.drawable.main_pedolistitem_gradient);
            	convertView.setPadding(1, (int)(8*density), 0, (int)(8*density));
            	holder.textTime.setVisibility(View.VISIBLE);
            	holder.imageTime.setVisibility(View.VISIBLE);
            	holder.imageBushu.setVisibility(View.VISIBLE);
            	holder.textBushu.setVisibility(View.VISIBLE);
            	holder.imageEnergy.setVisibility(View.VISIBLE);
            	holder.textEnergy.setVisibility(View.VISIBLE);
            	int imgRes;
            	if(tItemInfo.status == 1){
            		imgRes = R.drawable.sleep_icon;
            	}else if(tItemInfo.status == 2){
            		imgRes = R.drawable.normal_icon;
            	}else{
            		imgRes = R.drawable.sport_icon;
            	}
            	holder.imageTime.setBackgroundResource(imgRes);
        		holder.textTime.setText(tItemInfo.memo);
        		String disShow = "";
        		if (tItemInfo.distance > 1000) {
					disShow = WXXUtils.convertToKmShow((int) tItemInfo.distance) + context.getString(R.string.km_t);
				} else {
					disShow = String.valueOf((int) tItemInfo.distance) + context.getString(R.string.mi_t);
				}
        		holder.textBushu.setText(disShow);
        		holder.textEnergy.setText(String.valueOf((int) tItemInfo.energy) + context.getString(R.string.kaluli_t));
            }
            return convertView;
        }

        static class ViewHolder {
        	
        	TextView textBushu;
            ImageView imageBushu;
        	TextView textEnergy;
        	ImageView imageEnergy;
        	TextView textTime;
            ImageView imageTime;
        }
    }

	private void refreshUI(ArrayList<PedoDataBean> pedoDataList){
		try {
			ArrayList<PedoDataBean> dataList = convertToShowList(pedoDataList);
        	adapter.setmListArray(dataList);
        	String test = ",";
        	for(int i=0;i<dataList.size();i++)
        		test += dataList.get(i).totalEnergy + ",";
        	Log.i("adsfsfafaffa", test);
			if(dataList!=null&&dataList.size()>1){
				int position = pedoDataList.size();
				PedoDataBean bean = pedoDataList.get(position - 1);
				pedoEnergyTv.setText(String.valueOf(totalCar));
				String disShow = "";
				if (Integer.parseInt(totalDis.substring(0, totalDis.indexOf("."))) > 1000) {
					disShow = WXXUtils.convertToKmShow(Integer.parseInt(totalDis.substring(0, totalDis.indexOf(".")))) + getString(R.string.km_t);
				} else {
					disShow = String.valueOf(Integer.parseInt(totalDis.substring(0, totalDis.indexOf("."))))+ getString(R.string.mi_t);
				}
				pedoDistanceTv.setText(disShow);	
				adapter.notifyDataSetChanged();
			}else if(dataList==null||dataList.size()==0){
				pedoEnergyTv.setText("");
				pedoDistanceTv.setText("");
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		pullDownView.notifyDidDataLoad(pedoDataOrigList.isEmpty());
	}
	
	OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {

		@Override
		public void onMenuItemClick(int position) {
			switch (position) {
			case 1:
				// 脉搏图
				startDestActivity(PulseActivity.class);
				break;
			case 2:
				// 皮波图
				startDestActivity(PedoActivity.class);
				break;
			case 3:
				// 体温图
				startDestActivity(TempActivity.class);
				break;
			case 4:
				// 湿度图
				startDestActivity(HumidityActivity.class);
				break;
			case 5:
				startDestActivity(JujiaActivity.class);
				break;
			case 6:
				// 实时数据
				startDestActivity(ShiShiShuJuActivity.class);
				break;
			default:
				break;
			}
		}
	};
	
	View.OnClickListener popClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menu.getPopupWindow();
			menu.showPopMenu(v);
		}
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean RetVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.common_hint_t))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(getString(R.string.exitapp_h))
					.setPositiveButton(getString(R.string.common_queding_t),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									clearLoginFlag();
									finish();
								}
							})
					.setNegativeButton(getString(R.string.common_quxiao_t), null)
					.show();
			RetVal = true;
		} else {
			RetVal = super.onKeyUp(keyCode, event);
		}
		return RetVal;
	}

	@Override
	protected void onDestroy() {
		if(smsReceiver != null){
			unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		WXXUtils.activity = null;
		WXXApplication app = (WXXApplication) getApplication();
		app.clearHandlerList();
	}
	Handler requestHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if(progressDialog != null)
					progressDialog.dismiss();
				startPedoAnim();
				refreshCircleHandler.sendEmptyMessageDelayed(123, 2080);
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				if(progressDialog != null)
					progressDialog.dismiss();
				break;
			case 1401:
				Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
				break;
			case 1500:
				Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if(progressDialog != null)
					progressDialog.dismiss();
				refreshUI(pedoDataList);
				break;
			}
		}
	};
}
