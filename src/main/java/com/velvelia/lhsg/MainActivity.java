/*
 * Hosts the Cocos2d-x game and connects its native side to Android services. Native code calls the
 * public static methods, which post messages to one shared Handler; the handler then runs login,
 * logout, purchase, update-box and toast work on its looper. For purchases, onCreate binds the
 * Play billing service, a worker thread consumes any items already owned, and then the buy flow is
 * launched. The result comes back through onActivityResult, where the purchase is sent to native
 * verification, reported to analytics and consumed. The account dialog gets the activity's
 * lifecycle events, and the system screen-off timeout is raised at start and restored on exit.
 */
package com.velvelia.lhsg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.dataeye.DCVirtualCurrency;
import com.velvelia.account.AccountDialog;
import com.velvelia.account.ExitCallback;
import com.velvelia.account.LoginCallback;
import com.velvelia.lhsg.dialog.PopupBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity{
	/**
	 * Play product ids that onActivityResult matches to choose the analytics label and price for a
	 * finished purchase; the id for the 500 item ends in .501, and only an exact equals match is
	 * reported.
	 */
	private static final String pay_Item500 = "com.velvelia.lhsg.gem.501"; 
	private static final String pay_Item1200 = "com.velvelia.lhsg.gem.1200"; 
	private static final String pay_Item2500 = "com.velvelia.lhsg.gem.2500"; 
	private static final String pay_Item6500 = "com.velvelia.lhsg.gem.6500"; 
	private static final String pay_Item14000 = "com.velvelia.lhsg.gem.14000"; 
	
	private static String m_OrderString = null;
	/**
	 * Set in onCreate; static callers (billing threads, the handler, native calls) reach the
	 * activity through it, so onCreate must have run before they do.
	 */
	private static MainActivity m_MainActivity = null;
	private static String m_sAppId = "1000000388";
	 
	   /**
	    * Billing binder: null until the connection reports connected, and null again after a
	    * disconnect; OnBuy checks it before starting a purchase.
	    */
	   static IInAppBillingService mService;
	    
	    /**
	     * A single static connection object, so the instance given to bindService in
	     * initGooglePlay is the same one that onDestroy passes to unbindService.
	     */
	    static ServiceConnection  mServiceConn = new ServiceConnection(){
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	            mService = null;
	        }

	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	            mService = IInAppBillingService.Stub.asInterface(service);
	        }
	    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DCAgent.setReportMode(2);
		
		m_MainActivity = this;
		// GetUserString and the non-global branch of SetUserString read this static, so it must be
		// set before either is called.
		m_sPerf = getSharedPreferences("lhsg", Context.MODE_PRIVATE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Binding is asynchronous, so mService stays null until onServiceConnected runs; a
		// purchase request that arrives earlier only gets a toast.
		initGooglePlay();
		PopupBox.init(this);
		// The field is static, so it survives activity recreation: only the first onCreate
		// constructs it, and later ones reuse it with the new savedInstanceState.
		if(mAccountInstance == null)
		{
			mAccountInstance = new AccountDialog(this);
		}
		
		mAccountInstance.onCreate(this, savedInstanceState);
		
		// When the account dialog reports exit, the system timeout saved below is put back.
		mAccountInstance.setExitCallback( new ExitCallback()
		{
			@SuppressLint({ "Override", "NewApi" })
			public void exitResponse()
			{
				restoreScreenOffTime();
			}
		});
		
		try {
			// Saves the user's timeout before overriding it with 600000 ms (ten minutes); if the
			// setting can't be read, putInt is skipped and saveScreenOff stays -1, so
			// restoreScreenOffTime leaves the setting alone.
			this.saveScreenOff = Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			
			Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		}
		catch (Settings.SettingNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		// Passes the language code and the full locale, both lowercased, to native code; for
		// example "en" and "en_us" for an English US locale.
		setLanguage(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()), Locale.getDefault().toString().toLowerCase(Locale.getDefault()));

	}
	private void initGooglePlay() {	    
		  try{
			     // The explicit package aims the bind at the Play Store app's billing service; any
			     // failure is only logged and leaves mService null.
			     Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		         serviceIntent.setPackage("com.android.vending");
		         m_MainActivity.bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);   
		  }catch (Exception e)	{
			  e.printStackTrace();
		  }
	}	
	
	/**
	 * Forwards to native SetAccountInfo at once on the calling thread, unlike UserLogin, which
	 * goes through the handler.
	 */
	public static void LetUserLogin(int appid,String openid,String openkey,int platformip,String payToken ,String pf,String pfKey) 
	{
		SetAccountInfo(appid, openid, openkey, platformip, payToken , pf, pfKey); 
	}
	
	/**
	 * May be called off the UI thread; the handler then runs Login so the dialog is shown on its
	 * looper.
	 */
	public static void UserLogin() 
	{ 
		
		Message msg = new Message();  
		msg.what = MSG_LOGIN;     
		handler.sendMessage(msg);  
	}
	private static void Login() 
	{
		if(null != mAccountInstance)
		{
			// The callback's LoginStyle decides what reaches native code: 0 passes the dialog's
			// user name with the token, 1 passes the fixed app id with the token as both open key
			// and pay token, and any other value does nothing.
			mAccountInstance.show(new LoginCallback()
			{
				@Override
				public void loginResponse(int LoginStyle, String token) 
				{
					switch(LoginStyle)
					{
						case 0:
						{
							SetOwnAccount(mAccountInstance.getUserName(), token);
						}
						break;
						
						case 1:
						{
							SetAccountInfo(Integer.parseInt(m_sAppId),
									"x",
									token,
									8,
									token , "pf", "pfKey");
						}
						break;
					}
				}
			});
		}
	}
	/**
	 * The analytics logout happens here on the caller's thread; the dialog's user is cancelled
	 * later, when the handler runs Logout.
	 */
	public static void UserLogout()
	{
		DCAccount.logout();
		Message msg = new Message();  
		msg.what = MSG_LOGOUT;     
		handler.sendMessage(msg);  
	}
	private static void Logout() 
	{
		DCAccount.logout();
		if(null != mAccountInstance)
		{
			mAccountInstance.CancelUser();
		}
	}

	/**
	 * Global values go to lhsg.usd on external storage; local values go to the private
	 * preferences. In the global branch a FileNotFoundException is rethrown to the caller, while
	 * other IOExceptions are only logged.
	 */
	public static void SetUserString(String key, String value, boolean isGlobal) 	throws FileNotFoundException 
	{
		if(isGlobal)
		{
			String filename=Environment.getExternalStorageDirectory().toString()+"/lhsg.usd";
			// The pair is stored in java.util.Properties form, keeping the keys already in the file.
			Properties props = new Properties();
			try {
				// Without this check, the first write would fail when opening the missing file for
				// reading; a new file simply starts empty.
				if (new File(filename).exists()) {
					try (FileInputStream in = new FileInputStream(filename)) {
						props.load(in);
					}
				}
				props.setProperty(key, value);
				try (FileOutputStream out = new FileOutputStream(filename)) {
					props.store(out, null);
				}
			} catch (FileNotFoundException e) {
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// commit writes synchronously, so the value is on disk before the method returns.
			m_sPerf.edit().putString(key, value).commit();
		}
	}

	/**
	 * Reads only the private preferences, never the global file; a key that is absent yields the
	 * empty string.
	 */
	public static String GetUserString(String key) 
	{
		return m_sPerf.getString(key, "");
	}

	/**
	 * Both owned-item recovery and a finished buy pass through here; the pair goes to the handler,
	 * which hands it to native googleplayVerify.
	 */
	static void BuyResult(String purchaseData, String signature)
	{
		Message msg = new Message();  
		msg.obj = new String[] { purchaseData, signature };
		msg.what = MSG_PAY_RESULT;     
		handler.sendMessage(msg);  
	}

	static void startPayActivity(String productId) {
		// The current time in milliseconds is passed as the developer payload of the buy request.
		String order = String.valueOf(System.currentTimeMillis());
		try {
			
		        // 3 is the billing API version, and every billing call in this class passes it.
		        Bundle  buyIntentBundle = mService.getBuyIntent(3, m_MainActivity.getPackageName(),productId, "inapp", order);
		        if(buyIntentBundle == null){
		            showToast("Error : buyIntentBundle is null");
		        }else{
		            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");      
		            if(pendingIntent == null){
		                showToast("Error : pendingIntent is null");
		            }else{
		                // Launches Play's purchase screen; request code 1001 is what
		                // onActivityResult matches to handle the result.
		                m_MainActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),1001, new Intent(), 0, 0, 0);
		            }
		        }

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The worker thread keeps binder calls off the caller's thread; after an 80 ms pause it
	 * settles owned items and then starts the new buy.
	 */
	static void startPayThread(final String productId)
	{
		new Thread(){
			@Override
			public void run() {
				super.run(); 
				try {
					Thread.sleep(80);
					
					// An item still owned, for example from a buy whose result never arrived,
					// can't be bought again, so each one is sent for verification and then
					// consumed.
					Bundle ownedItems = mService.getPurchases(3, m_MainActivity.getPackageName(), "inapp",null);
				  int response = ownedItems.getInt("RESPONSE_CODE");
		        // 0 is the OK response code; on any other code the loop is skipped, but the buy
		        // still starts.
		        if(response == 0){
		            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");  

		            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		            // The data list and the signature list are paired by index.
		            for(int i = 0; i<purchaseDataList.size();++i){
		                String purchaseData = purchaseDataList.get(i);
		                String signature = signatureList.get(i);              
		                BuyResult(purchaseData,signature);
		                
		                JSONObject jo = new JSONObject(purchaseData);
		                String purchaseToken = jo.getString("purchaseToken");
		                mService.consumePurchase(3, m_MainActivity.getPackageName(),purchaseToken);     
		            }
		        }			
				startPayActivity(productId);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	/**
	 * Runs on the handler's looper through MSG_PAY; a null binder means the service isn't bound
	 * yet, so no thread is started.
	 */
	public static void OnBuy(String productId) {
		if (mService == null) {
			showToast("Error : mService is null");
			return;
		}
		
		startPayThread(productId);

	}
	/**
	 * Entry point for buying: it queues MSG_PAY so that OnBuy runs on the handler.
	 */
	public static void BuyGems(String productId)
	{
		Message msg = new Message();  
		msg.what = MSG_PAY;     
		msg.obj = productId;
		handler.sendMessage(msg);  
	}
	public static void showPackageUpdateBox(String url)
	{
		Message msg = new Message();  
		msg.obj = url;
		msg.what = MSG_PACKAGE_UPDATE;     
		handler.sendMessage(msg);  
	}
	
    /**
     * Callable from any thread, including the pay threads, because the toast itself is created in
     * the handler.
     */
    static void showToast(String content){   
		Message msg = new Message();  
		msg.obj = content;
		msg.what = MSG_TOAST;     
		handler.sendMessage(msg);  		
    }
	    
	@SuppressLint({ "Override", "NewApi" })
	@Override
	public void onStart()
	{
		System.out.println("step3");
		super.onStart();
	}
	
	@SuppressLint({ "Override", "NewApi" })
	@Override
	public void onStop()
	{
		System.out.println("step4");
		super.onStop();
	}
		
	@SuppressLint({ "Override", "NewApi" })
	@Override
	public void onResume()
	{
		super.onResume();
		DCAgent.onResume(this);
		if(null != mAccountInstance)
		{
			mAccountInstance.onResume();
		}
	}
	
	@SuppressLint({ "Override", "NewApi" })
	@Override
	public void onPause()
	{
		super.onPause();
		DCAgent.onPause(this);
		if(null != mAccountInstance)
		{
			mAccountInstance.onPause();
		}
		
	}

	@SuppressLint({ "Override", "NewApi" })
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(null != mAccountInstance)
		{
			mAccountInstance.onDestroy();
		}
		
	    if (mServiceConn != null)
	    {
	        // Releases the binding made in initGooglePlay.
	        unbindService(mServiceConn);
	    }
	}

	@SuppressLint({ "Override", "NewApi" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(null!=mAccountInstance)
		{
			mAccountInstance.onActivityResult(requestCode, resultCode, data);
		}
		// Only the buy flow started in startPayActivity uses 1001; other request codes are left to
		// the account dialog above.
		if (requestCode == 1001 )
		{
	           String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	           final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	           // On success the purchase is verified natively, reported to analytics by product
	           // and consumed so it can be bought again; a buy that didn't succeed skips all three
	           // steps.
	           if (resultCode == RESULT_OK)
	           {    
					BuyResult(purchaseData,signature);
		            try
		            {
		                JSONObject  jo = new JSONObject(purchaseData);
		                String productId = jo.getString("productId");
		                // Ids outside the five constants get no analytics report, but they are
		                // still consumed below.
		                if (productId.equals(pay_Item500)){
		                	DCVirtualCurrency.paymentSuccess("", "500钻石", 2.98, "USD", "googlePay");
		                }
		                else if (  productId.equals(pay_Item1200)  )
		                {
		                	DCVirtualCurrency.paymentSuccess("", "1200钻石", 6.98, "USD", "googlePay");
		                }
		                else if (  productId.equals(pay_Item2500)  )
		                {
		                	DCVirtualCurrency.paymentSuccess("", "2500钻石", 13.98, "USD", "googlePay");
		                }
		                else if (  productId.equals(pay_Item6500)  )
		                {
		                	DCVirtualCurrency.paymentSuccess("", "6500钻石", 35.98, "USD", "googlePay");
		                }
		                else if (  productId.equals(pay_Item14000)  )
		                {
		                	DCVirtualCurrency.paymentSuccess("", "14000钻石", 75.98, "USD", "googlePay");
		                }
		                final String purchaseToken = jo.getString("purchaseToken");
						// consumePurchase is a blocking binder call, so it runs on its own thread
						// instead of the UI thread.
						new Thread(){
							@Override
							public void run() {
								super.run();
									try {
										mService.consumePurchase(3, m_MainActivity.getPackageName(), purchaseToken);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
							}
						}.start();
		            }catch (JSONException e)
		            {
		                e.printStackTrace();
		            }
	           }
	        }
	}
	
	@SuppressLint({ "Override", "NewApi" })
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		if(null != mAccountInstance)
		{
			mAccountInstance.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		// Every back event is swallowed; only the first key-down (repeat count 0) opens the exit
		// prompt, so holding the key doesn't stack dialogs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

				showExitGameAlert(R.string.ExitGame);
			}
			ret = true;

		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private void showExitGameAlert(int exitgametitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(exitgametitle);
		// Yes restores the screen timeout, tells analytics the process is ending, and ends the
		// process outright.
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						restoreScreenOffTime();
						DCAgent.onKillProcessOrExit();
						System.exit(0);
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
					}
				});
		builder.show();
	}
	
	private void restoreScreenOffTime()
	{
		// -1 means onCreate couldn't read the original value, so there is nothing to restore.
		if(this.saveScreenOff > -1)
		{
			Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, this.saveScreenOff);
		}
	}
	
	/**
	 * The native libraries load with the class, before any native method below can be called.
	 */
	static 
	{
		System.loadLibrary("game");
		System.loadLibrary("NativeRQD");
	}
	
	private static native void SetAccountInfo(int appid,String openid,String openkey,int platformip,String payToken ,String pf,String pfKey);
	private static native void SetOwnAccount(String uin,String skey);
	private static native void ChargeNotify(int coins);
	private static native void sendShareMsg();
	private static native void setLanguage(String language,String locale);
	private static native void googleplayVerify(String purchaseData,String signature);
	
	/**
	 * The user's timeout as read in onCreate, or -1 if it couldn't be read.
	 */
	private int saveScreenOff = -1;
	private static AccountDialog mAccountInstance = null;
	protected static SharedPreferences m_sPerf;
	/**
	 * Each static entry point sets one of these codes on its message, and handleMessage switches
	 * on it.
	 */
	private static final int MSG_LOGIN = 1;
	private static final int MSG_LOGOUT = 2;
	private static final int MSG_PAY = 3;
	private static final int MSG_PAY_RESULT = 4;
	private static final int MSG_PACKAGE_UPDATE = 5;
	private static final int MSG_TOAST = 6;
	
	
	/**
	 * Static methods here are called from outside the UI (native code, worker threads), so they
	 * post a message and let this handler do the work on its looper. It binds to the looper of the
	 * thread that first loads this class.
	 */
	static Handler handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
            		switch (msg.what) {
            		case MSG_LOGIN:
            			Login();
            			break;
            		case MSG_LOGOUT:
            			Logout();
            			break;
            		case MSG_PAY:
            			OnBuy((String)msg.obj);
            			break;
            		case MSG_PAY_RESULT:
            			// BuyResult fixes the array order: purchase data first, signature second.
            			String[] temp = (String[])msg.obj;
            			googleplayVerify(temp[0],temp[1]);
            			break;
            		case MSG_PACKAGE_UPDATE:
            			PopupBox.showPackageUpdateBox((String)msg.obj);
            			break;
            		case  MSG_TOAST:
            			// The stored activity serves as the toast's context.
            			Toast.makeText(m_MainActivity, (String)msg.obj,Toast.LENGTH_LONG).show();
            			break;
            		default:
            			break;
            		}
            
        	}
    };
}
