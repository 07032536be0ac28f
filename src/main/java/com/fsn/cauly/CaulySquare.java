package com.fsn.cauly;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 캐울리 Square(Offerwall) 광고를 사용하기 위한 Facade 객체
 */
public class CaulySquare implements BDAdProxy.BDAdWallProxyListener
{
	/**
	 * The action string and extra info of each report (code 14) waiting for the proxy to load, in
	 * order; each is taken off as it is sent.
	 */
	ArrayList<String[]> reportQueue;
	
	BDAdProxy adwallProxy;
	
	/**
	 * Pending codes for a proxy that has not finished loading. Lifecycle states (0 to 3) and
	 * command codes (14, 17, 22) share this list and are told apart by value when it is replayed.
	 */
	ArrayList<Integer> msgQueue;
	
	/**
	 * Held weakly: the caller must keep its own strong reference, or callbacks are silently
	 * dropped once the listener is collected.
	 */
	WeakReference<CaulySquareListener> listener;
	
	CaulyAdInfo adInfo;
	
	BDAdProxy adProxy;
	Activity activity;
	
	String customId;
	
	String currentAction;
	String currentAction_ExtraInfo;
	String currentOfferItem;
	int currentState;
	
	private CaulySquare(){}
	
    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely on first access to this
     * class.
     */
    private static class CaulySquareHolder {
        private static final CaulySquare instance = new CaulySquare();
    }
	/**
	 * CaulySquare 인스턴스를 리턴한다.
	 * 
	 * @return CaulySquare 인스턴스
	 */
    public static CaulySquare getInstance() {
        return CaulySquareHolder.instance;
    }
	
	public void setListener(CaulySquareListener listener)
	{
		// Passing null gives a reference whose get() is null, so no callbacks are delivered.
		this.listener = new WeakReference<CaulySquareListener>(listener);
	}
	
	/**
	 * Offerwall 광고 사용을 위한 초기화를 수행한다.
	 * 
	 * CaulyAdInfo 인스턴스에 전달인자로 지정된 광고 사용 정보들을 내부 멤버 변수에 설정하고, Android Context 객체를 멤버 변수에 저장해둔다.
	 * 
	 * @param context Android Activity에 해당하는 Context 객체
	 * @param adInfo 광고 사용을 위한 정보가 담긴 광고 정보 객체
	 * @return 초기화가 진행된 CaulySquare 객체
	 */
	public static CaulySquare initWithAdInfo(Context context, CaulyAdInfo adInfo)
	{
		Logger.writeLog(Logger.LogLevel.Debug, "Square - init");
		CaulySquare square = CaulySquareHolder.instance;
		
		square.msgQueue = new ArrayList<Integer>();
		
		square.adInfo = adInfo;
		// The context must be an Activity or this cast throws ClassCastException.
		square.activity = (Activity)context;
		
		// Re-initialising replaces the queue and report queue, discarding anything still pending.
		square.reportQueue = new ArrayList<String[]>();
		
		// 18 sends nothing of its own: this proxy's load, like any proxy's, replays msgQueue.
		square.createDefaultAdProxy(18);
		
		return square;
	}
	
	/**
	 * 광고 사용자가 식별할 수 있는 아이디를 지정한다.
	 * 
	 * @param cid 외부 사용자를 식별할 수 있는 아이디
	 */
	public void setCustomId(String cid)
	{
		customId = cid;
		BDPrefUtil.setStrValue(activity, "CID", customId);
	}
	
	/**
	 * 캐울리 광고를 사용하면서 할당받았던 자원을 해제한다.
	 */
	public void clear()
	{
		if(adwallProxy != null) adwallProxy.stop();
		adwallProxy = null;
		if(adProxy == null) return;
		
		Logger.writeLog(Logger.LogLevel.Debug, "Square - deinit");
		// The listener is detached before dropping the reference so the stopped proxy cannot call
		// back into this object.
		adProxy.setAdWallProxyListener(null);
		adProxy.stop();
		adProxy = null;
	}
	
	/**
	 * 오퍼리스트 상황들 점검을 위해 접속을 시도한다.
	 * 
	 * @param context Activity에 해당하는 Context 객체
	 */
	public void requestOfferStatus(Context context)
	{
		// A different Activity drops the proxy so the next one is bound to the new Activity. The
		// old one is not stopped here.
		if(activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			this.adProxy = null;
		}
		
		if(adInfo == null || activity == null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
			return;
		}
		
		if(adProxy == null)
		{
			// The code given to start() is sent again by onModuleLoaded once the new proxy has
			// loaded.
			createDefaultAdProxy(17);
		} else {
			if(adProxy.isLoaded()) {
				adProxy.sendMessage(17, null, null);
			} else {
				// Replayed when the proxy reports a successful load.
				msgQueue.add(17);
			}
		}
	}
	
	/**
	 * 새로 추가된 오퍼월인지 정보를 얻기 위한 동작을 수행한다.
	 * 
	 * @param context Activity에 해당하는 Context 객체
	 */
	public void requestIsNewOfferWall(Context context)
	{
		if(activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			this.adProxy = null;
		}
		
		if(adInfo == null || activity == null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
			return;
		}
		
		if(adProxy == null)
		{
			createDefaultAdProxy(22);
		} else {
			if(adProxy.isLoaded()) {
				adProxy.sendMessage(22, null, null);
			} else {
				msgQueue.add(22);
			}
		}
	}
	
	/**
	 * Offerwall 광고를 오픈한다.
	 * 
	 * @param context Activity에 해당하는 Context 객체
	 * @param title Offerwall 제목
	 */
	public void showOfferwall(Context context, String title)
	{
		if(activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			this.adwallProxy = null;
		}
		
		if(adInfo == null || activity == null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
			return;
		}
		
		if(adwallProxy != null)
		{
			adwallProxy.stop();
		}
		Logger.writeLog(Logger.LogLevel.Debug, "Square - show offerwall");
		HashMap<String, Object> dataObj = adInfo.getDataObject();
		dataObj.put("adType", BDAdProxy.AdType.Offerwall.ordinal());
		dataObj.put("title", title);
		
		// This proxy uses the Offerwall ad type, unlike the ETC type used by createDefaultAdProxy.
		adwallProxy = new BDAdProxy(dataObj, activity, activity);
		adwallProxy.setAdWallProxyListener(this);
		adwallProxy.start();
		
	}
	
	private String toJsonData(CaulySquareAd item)
	{
		JSONObject obj = new JSONObject();
		
		try
		{
			obj.put("ad_type", item.ad_type);
			obj.put("popover_desc", item.popover_desc);
			obj.put("link", item.link);
			obj.put("img_url", item.img_url);
			obj.put("title", item.title);
			obj.put("ads_cd", item.ads_cd);
			obj.put("action_type", item.action_type);
			obj.put("is_premium", item.is_premium);
			obj.put("package", item.packageName);
			obj.put("reward", item.reward);
			
			// Concatenating with "" turns a null field into the text "null", so these keys are
			// always present. Values put directly are left out when null, as org.json drops null
			// puts.
			obj.put("premium_img_url", ""+item.premium_img_url);
			obj.put("point_url", ""+item.point_url);
			
			obj.put("desc", ""+item.desc);
			obj.put("iserial", ""+item.iserial);
		} catch(JSONException e) {}
		
		return obj.toString();
	}
	
	/**
	 * Offerwall 리스트 중 특정 항목의 상세 정보 페이지를 보여준다.
	 * 
	 * @param context Activity에 해당하는 Context 객체
	 * @param item Offerwall 리스트 중 관심을 가지는 항목
	 * @see CaulySquare#requestOfferList(Context)
	 */
	public void showOfferDetailDialog(Context context, CaulySquareAd item)
	{
		if(activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			this.adProxy = null;
		}
		
		// Stored before the initialisation check, so the item is kept even when the call returns
		// early.
		currentOfferItem = toJsonData(item);
		
		if(adInfo == null || activity == null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
			return;
		}
		
		if(adProxy == null)
		{
			createDefaultAdProxy(16);
		} else {
			adProxy.sendMessage(16, currentOfferItem, null);
		}
	}
	
	public static enum CaulySquareActionType
	{
		/** Rewarding Type 1.
		'exec' : 설치만 체크 될 경우, 추가 실행 리포트를 하는 시점에 호출한다.*/
		EXECUTION_COMPLETE,
		/**	Rewarding Type 2.
		'action' : 리워드 지급 조건을 만족했을 때, 최종 리포트를 하는 시점에 호출한다.*/
		ACTION_COMPLETE
	}
	
	/**
	 * Offerwall에서 설치 이후 사용자가 실행하였을 때 캐울리 서버에 액션 정보 및 사용자 정보를 전송하여 리워드 동작을 하도록 한다.
	 * 
	 * @param context Activity에 해당하는 Context 객체
	 * @param actionType 서버에 전송하는 액션 타입
	 * @param extInfoForAction 액션 타입에 따른 관련된 추가 정보
	 * @see CaulySquareActionType
	 */
	public void reportAction(Context context, CaulySquareActionType actionType, String extInfoForAction)
	{
		if(activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			this.adProxy = null;
		}
		
		currentAction_ExtraInfo = extInfoForAction;
		
		// Any value other than ACTION_COMPLETE, including null, is reported as "exec".
		if(actionType == CaulySquareActionType.ACTION_COMPLETE)
		{
			currentAction = "action";
		} else {
			currentAction = "exec";
		}
		
		if(adInfo == null || activity == null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
			return;
		}
		
		if(adProxy == null)
		{
			// queued as while a proxy loads, so a second report cannot overwrite this one's values
			msgQueue.add(14);
			reportQueue.add(new String[] { currentAction, currentAction_ExtraInfo });
			createDefaultAdProxy(18);
		} else {
			if(adProxy.isLoaded()) {
				adProxy.sendMessage(14, currentAction, currentAction_ExtraInfo);
			} else {
				msgQueue.add(14);
				reportQueue.add(new String[] { currentAction, currentAction_ExtraInfo });
			}
		}
	}
	
	
	/**
	 * Offerwall 리스트를 얻기 위한 접속을 시도한다.
	 * 
	 * Offerwall 리스트 데이터는 Listener의 onOfferListReceived() 함수를 통해서 제공된다.
	 * @param context Activity에 해당하는 Context 객체
	 * @see CaulySquare#setListener(CaulySquareListener)
	 */
	public void requestOfferList(Context context)
	{
		if(activity == null || !activity.equals(context)) {
			activity = (Activity) context;
			this.adProxy = null;
		}
		
		if(adInfo == null || activity == null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
			return;
		}
		
		if(adProxy == null)
		{
			createDefaultAdProxy(11);
		} else {
			adProxy.sendMessage(11, null, null);
		}
	}
	
	@Override
	public void onAdWallReceived(int retCode, String data)
	{
		// A missing key or malformed JSON falls through to the raw callback below, with a null
		// list.
		if(retCode > 0)
		{
			try
			{
				JSONObject json = new JSONObject(data);
				
				String retmsg = json.getString("retmsg");
				int retcode = json.getInt("retcode");
				JSONArray arr = new JSONArray(json.getString("list"));
				
				ArrayList<CaulySquareAd> items = new ArrayList<CaulySquareAd>();
				
				for(int i=0; i<arr.length(); i++)
				{
					CaulySquareAd item = new CaulySquareAd();
					JSONObject obj = arr.getJSONObject(i);
					
					item.ad_type = obj.getString("ad_type");
					item.img_url = obj.getString("img_url");
					item.popover_desc = obj.getString("popover_desc");
					item.link = obj.getString("link");
					item.title = obj.getString("title");
					
					item.ads_cd = obj.getInt("ads_cd");
					item.action_type = obj.getInt("action_type");
					
					item.is_premium = obj.getBoolean("is_premium");
					item.packageName = obj.getString("package");
					item.reward = obj.getInt("reward");
					
					item.premium_img_url = obj.getString("premium_img_url");
					item.point_url = obj.getString("point_url");
					
					// iserial is optional. The other keys are required, and a missing one fails
					// the whole list.
					try
					{
						item.iserial = obj.getString("iserial");
					} catch(JSONException e) {}
					// the description, optional too; toJsonData sends it on to the offer detail
					item.desc = obj.optString("desc", null);
					items.add(item);
				}
				
				if(listener != null)
				{
					CaulySquareListener lsn = listener.get();
					if(lsn != null) lsn.onOfferListReceived(retcode, retmsg, items);
					// If the listener has been collected, this returns without calling the
					// fallback.
					return;
				}
			} catch(Exception e) {}
			
		}
		if(listener != null)
		{
			CaulySquareListener lsn = listener.get();
			if(lsn != null) lsn.onOfferListReceived(retCode, data, null);
			return;
		}
	}

	@Override
	public void onModuleLoaded(int tag, boolean isSuccess)
	{
		// A failed load is ignored, and queued codes stay in msgQueue.
		if(isSuccess)
		{
			switch(tag)
			{
				case 13: {
					adProxy.sendMessage(13, null, null);
					break;
				}
					
				case 11:
				{
					adProxy.sendMessage(11, null, null);
					break;
				}
				
				case 12:
				{
					adProxy.sendMessage(12, null, null);
					break;
				}
				
				case 14:
				{
					adProxy.sendMessage(14, currentAction, currentAction_ExtraInfo);
					break;
				}
				
				case 15:
				{
					// Reads currentState at load time, so only the most recent lifecycle state is
					// sent.
					adProxy.sendMessage(15, currentState, null);
					break;
				}
				
				case 16:
				{
					adProxy.sendMessage(16, currentOfferItem, null);
					break;
				}
				
				case 17:
				{
					adProxy.sendMessage(17, null, null);
					break;
				}
				
				case 18:
				{
					// 이전에 어떤 모종의 명령어가 있엇느냐 체크
					Iterator<Integer> iter = msgQueue.iterator();
					while(iter.hasNext())
					{
						Integer state = iter.next();
						// Values 0 to 3 are lifecycle states from onStart, onResume, onStop and
						// onPause, and each is sent as a 15 message.
						if(state <= 4)
						{
							adProxy.sendMessage(15, state, null);
						} else if(state == 17) {
							adProxy.sendMessage(17, null, null);
						} else if(state == 14)
						{
							String[] report = reportQueue.remove(0);
							adProxy.sendMessage(14, report[0], report[1]);
						} else if(state == 22)
						{
							adProxy.sendMessage(22, null, null);
						}
					}
					// Cleared after iteration to avoid modifying the list mid-loop. Codes not
					// matched above are discarded.
					reportQueue.clear();
					msgQueue.clear();
					
					break;
				}
				
				case 22:
				{
					adProxy.sendMessage(22, null, null);
					break;
				}
				
			} 
			// any proxy sends what was queued while it loaded
			if(tag != 18) onModuleLoaded(18, true);
		}
	}
	
	public void onResume()
	{
		currentState = 1;
		sendState();
	}
	
	public void onPause()
	{
		currentState = 3;
		sendState();
	}
	
	public void onStart()
	{
		currentState = 0;
		sendState();
	}
	
	public void onStop()
	{
		currentState = 2;
		sendState();
	}
	
	private void sendState()
	{
		if(adInfo == null || activity == null)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
			return;
		}
		
		if(adProxy == null)
		{
			createDefaultAdProxy(15);
		} else {
			if(adProxy.isLoaded()) {
				adProxy.sendMessage(15, currentState, null);
			} else {
				msgQueue.add(currentState);
			}
		}
	}
	
	private void createDefaultAdProxy(int sendMsg)
	{
		// Requires adInfo to be set. Every caller checks it first, except initWithAdInfo, which
		// assigns it just before.
		HashMap<String, Object> dataObj = adInfo.getDataObject();
		dataObj.put("adType", BDAdProxy.AdType.ETC.ordinal());
		
		adProxy = new BDAdProxy(dataObj, activity, activity);
		adProxy.setAdWallProxyListener(this);
		adProxy.start(sendMsg);
	}

	@Override
	public void onOfferStatusReceived(int retCode, String retMsg)
	{
		if(listener != null)
		{
			CaulySquareListener lsn = listener.get();
			if(lsn != null) lsn.onOfferStatusReceived(retCode, retMsg);
			return;
		}
	}

	@Override
	public void onOpenOfferwall() {
		if(listener != null)
		{
			CaulySquareListener lsn = listener.get();
			if(lsn != null) lsn.onOpenOfferwall();
			return;
		}		
	}


	@Override
	public void onCloseOfferwall(int err, String data) {
		if(listener != null)
		{
			CaulySquareListener lsn = listener.get();
			if(lsn != null) lsn.onCloseOfferwall(err, data);
			return;
		}		
		
	}

	@Override
	public void onOpenOfferDetails() {
		if(listener != null)
		{
			CaulySquareListener lsn = listener.get();
			if(lsn != null) lsn.onOpenOfferDetails();
			return;
		}		
		
	}

	@Override
	public void onCloseOfferDetails(int err, String data) {
		if(listener != null)
		{
			CaulySquareListener lsn = listener.get();
			if(lsn != null) lsn.onCloseOfferDetails(err, data);
			return;
		}		
		
	}

	@Override
	public void onIsNewOfferwall(boolean isNew)
	{
		if(listener != null)
		{
			CaulySquareListener lsn = listener.get();
			if(lsn != null) lsn.onIsNewOfferwall(isNew);
			return;
		}	
	}
}
