/*
 * Singleton front end for an offer-wall ad feature. Public calls and activity lifecycle hooks
 * become numbered messages (11 to 18) sent to a BDAdProxy, and the proxy's listener callbacks are
 * passed on to a weakly held CaulySquareListener. Each call makes sure a proxy exists. It creates
 * one tagged with the message to send once its module loads, sends at once if the proxy is loaded,
 * or otherwise queues the message. Queued entries sit in msgQueue and reportQueue until
 * onModuleLoaded flushes them in order. initWithAdInfo must run first, because every path returns
 * early while adInfo or activity is null.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaulySquare implements BDAdProxy.BDAdWallProxyListener{

    public enum CaulySquareActionType {
        EXECUTION_COMPLETE, // 실행완료
        ACTION_COMPLETE       // 실행액션달성
    }

    /**
     * Current proxy. Set to null whenever the caller passes a different context, so the next
     * request builds a fresh proxy bound to the new activity.
     */
    BDAdProxy adProxy;
    Activity activity;
    String customId;
    /**
     * Supplies the data map every proxy is built from. While it is null, all requests only log and
     * return.
     */
    CaulyAdInfo adInfo;
    /**
     * JSON of the last offer passed to showOfferDetailDialog, kept so onModuleLoaded can send it
     * with message 16 after a load.
     */
    String currentOfferItem;
    /**
     * Either "action" or "exec", the last value reportAction computed. onModuleLoaded sends it
     * with message 14.
     */
    String currentAction;
    /**
     * Last lifecycle code: 0 start, 1 resume, 2 stop, 3 pause.
     */
    int currentState;
    /**
     * Mixes two kinds of entries. Values up to 4 are lifecycle codes, and 14 and 17 are message
     * ids. The flush in onModuleLoaded tells them apart by value.
     */
    ArrayList<Integer> msgQueue;
    /**
     * One action string per 14 in msgQueue, in the same order, so the flush can pair them by
     * removing from the front.
     */
    ArrayList<String> reportQueue;

    /**
     * Held weakly, so a listener that is garbage collected silently stops getting callbacks. It is
     * null until setListener is called.
     */
    WeakReference<CaulySquareListener> listener;

    private CaulySquare(){}

    /**
     * Holder idiom: the JVM builds the instance the first time the holder class is used, once and
     * without explicit locking.
     */
    private static class CaulySquareHolder {
        private static final CaulySquare instance = new CaulySquare();
    }

    public static CaulySquare getInstance(){
        return CaulySquareHolder.instance;
    }

    public void setListener(CaulySquareListener listener){
        this.listener = new WeakReference<CaulySquareListener>(listener);
    }

    /**
     * Each call resets both queues, so anything queued before re-initialising is dropped. The
     * context must be an Activity, or the cast throws ClassCastException. A default proxy is
     * started with tag 18, so the queue flush runs once its module loads.
     */
    public static CaulySquare initWithAdInfo(Context context, CaulyAdInfo adInfo) {        
    	Logger.writeLog(Logger.LogLevel.Debug, "Square - init");

        CaulySquare square = CaulySquareHolder.instance;
        square.msgQueue = new ArrayList<Integer>();
        square.adInfo = adInfo;
        square.activity = (Activity)context;   
        square.reportQueue = new ArrayList<String>();

        square.createDefaultAdProxy(18);
        
        return square;
    }   

    // set custom id - {
    public void setCustomId(String id) {
        customId = id;
        BDPrefUtil.setStrValue(activity, "CID", customId);
    }
    // } - set custom id

    public void clear() {
        if(adProxy == null) {
            return;
        }
        Logger.writeLog(Logger.LogLevel.Debug, "Square - deinit");
        adProxy.setAdWallProxyListener(null);
        adProxy.stop();
        adProxy = null;
    }       

    // Request Offer Status - {
    public void requestOfferStatus(Context context) {
        if(activity == null || !activity.equals(context)) {
            activity =(Activity)context;
            adProxy = null;
        }
        
        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        if(adProxy == null) {
            createDefaultAdProxy(17);   
        } else {                    
            if(adProxy.isLoaded()) {
                adProxy.sendMessage(17, null, null);
            } else {
                msgQueue.add(17);
            }
        }       
    }
    // } - Request Offer Status

    // Show Offerwall - {
    public void showOfferwall(Context context,String offerwallTitle) {
        if(activity == null || !activity.equals(context)) {
            activity =(Activity)context;
            adProxy = null;
        }

        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        if(adProxy != null) {
            clear();               
        }
        Logger.writeLog(Logger.LogLevel.Debug, "Square - show offerwall");

        // The map from adInfo is changed in place with adType and title before it is handed to the
        // proxy.
        HashMap<String, Object> dataObj = adInfo.getDataObject(); 
        dataObj.put("adType", BDAdProxy.AdType.Offerwall.ordinal());
        dataObj.put("title", offerwallTitle);
        adProxy = new BDAdProxy(dataObj, activity, activity);
        adProxy.setAdWallProxyListener(this);
        adProxy.start();
    }
	// } - Show Offerwall

	// Show Offer Detail - {
    private String toJsonData(CaulySquareAd item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ad_type", item.ad_type);
            obj.put("popover_desc", item.popover_desc);
            obj.put("link", item.link);
            obj.put("img_url", item.img_url);
            obj.put("title", item.title);
            obj.put("ads_cd", item.ads_cd);
            obj.put("action_type", item.action_type);
            obj.put("is_premium", item.is_premium);
            obj.put("package", item.packageName);
            obj.put("reward", item.reward); // int
            obj.put("premium_img_url", "" + item.premium_img_url);
            obj.put("point_url", "" + item.point_url);
            obj.put("desc", "" + item.desc);
        } catch(JSONException e) {

        }

        return obj.toString();
    }

    /**
     * The offer is serialised before the initialised check, so currentOfferItem is refreshed even
     * when the call returns early.
     */
    public void showOfferDetailDialog(Context context, CaulySquareAd item) {
        if(activity == null || !activity.equals(context)) {
            activity =(Activity)context;
            adProxy = null;
        }   

        currentOfferItem = toJsonData(item);

        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        if(adProxy == null) {
            createDefaultAdProxy(16);
        } else {                    
            adProxy.sendMessage(16, currentOfferItem, null);
        }  
    }

	private void requestRewardCheck() {
        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        if(adProxy == null) {
            createDefaultAdProxy(13);
        } else {                    
            adProxy.sendMessage(13, null, null);
        }
    }
    // } - Show Offer Detail

	private void requestInstallCheck() {
        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        if(adProxy == null) {
            createDefaultAdProxy(12);
        } else {                    
            adProxy.sendMessage(12, null, null);
        }
    }

	// Report Action - {
    public void reportAction(Context context, CaulySquareActionType actionType, String extraInfo) {
        if(activity == null || !activity.equals(context)) {
            activity =(Activity)context;
            adProxy = null;
        }        

        if(actionType == CaulySquareActionType.ACTION_COMPLETE) {
            currentAction = "action";
        } else {
            currentAction = "exec";
        }                

        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        // When there is no proxy, the report is queued and the new proxy uses tag 18 rather than
        // 14, so the flush sends it paired from reportQueue.
        if(adProxy == null) {
            msgQueue.add(14); // queued as while a proxy loads, so a second report cannot overwrite it
            reportQueue.add(currentAction);
            createDefaultAdProxy(18);
        } else {                    
            if(adProxy.isLoaded()) {
                adProxy.sendMessage(14, currentAction, null);                
            } else {
                msgQueue.add(14); 
                reportQueue.add(currentAction);
            }
        }  
    }
	// } - Report Action

	// Request Offer List - {	
	public void requestOfferList(Context context) {        
        if(activity == null || !activity.equals(context)) {
            activity =(Activity)context;
            adProxy = null;
        }   

        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        if(adProxy == null) {
            createDefaultAdProxy(11);            
        } else {                    
            adProxy.sendMessage(11, null, null);
        }  
    }

	// BDAdWallProxyListener implement - {
	@Override
	public void onAdWallReceived(int retCode, String data) {
		if(retCode == 0) {
            try {
                JSONObject json = new JSONObject(data);
                String retmsg = json.getString("retmsg");
                int retcode = json.getInt("retcode");
                
                // getString on an array returns its JSON text, which is parsed again here into a
                // JSONArray.
                JSONArray arr = new JSONArray(json.getString("list"));
                ArrayList<CaulySquareAd> items = new ArrayList<CaulySquareAd>();
                for(int i = 0 ; i < arr.length() ; i++) {
                    CaulySquareAd item = new CaulySquareAd();
                    JSONObject obj = arr.getJSONObject(i);
                    item.ad_type = obj.getString("ad_type");
                    item.img_url =obj.getString("img_url");
                    item.popover_desc = obj.getString("popover_desc");
                    item.link = obj.getString("link");
                    item.title = obj.getString("title");
                    item.ads_cd = obj.getInt("ads_cd");
                    item.action_type = obj.getInt("action_type");      
                    item.is_premium = obj.getBoolean("is_premium");                    
                    item.packageName = obj.getString("package");
                    item.reward = obj.getInt("reward"); // int     
                    
                    // These two fields are optional. A missing point_url throws inside this inner
                    // try and stays null, while the item is still kept. desc is not read from the
                    // list.
                    try {
                        item.premium_img_url = obj.optString("premium_img_url", null);
                        item.point_url = obj.getString("point_url");
                    } catch(JSONException jsonException) {

                    }                                   

                    items.add(item);                    
                }

                if(listener != null) {
                    CaulySquareListener lsn = listener.get();
                    if (lsn != null) {
                        lsn.onOfferListReceived(retcode, retmsg, items);
                    }
                    // Returning here keeps the fallback from firing a second time after a
                    // successful parse.
                    return;
                }        
            } catch(Exception e) {
            }
        } 

        if(listener != null) {
            CaulySquareListener lsn = listener.get();
            if (lsn != null) {
                lsn.onOfferListReceived(retCode, data, null);
            }
            return;
        }
	}

	@Override
	public void onModuleLoaded(int tag, boolean isSuccess) {
		if(isSuccess) {
    		switch(tag) {
    			case 11: // Request Offer List
    				adProxy.sendMessage(11, null, null);
    				break;    				
                case 12: // Request Install Check
                    adProxy.sendMessage(12, null, null);
                    break;
                case 13: // Request Reward Check
                    adProxy.sendMessage(13, null, null);
                    break;
                case 14: // Report Action
                    adProxy.sendMessage(14, currentAction, null);
                    break;
                case 15: // Report State
                    adProxy.sendMessage(15, currentState, null);
                    break;
                case 16: // Show Offer Detail Dialog
                    adProxy.sendMessage(16, currentOfferItem, null);
                    break;
                case 17: // Request Offer Status
                    adProxy.sendMessage(17, null, null);
                    break;    			
				case 18: // initialize  				
					// Example: onStart and then reportAction(EXECUTION_COMPLETE) during a load
					// leave msgQueue [0, 14] and reportQueue ["exec"]. The flush sends 15 with 0,
					// then 14 with "exec".
					for(Integer state : msgQueue) {
						if(state <= 4) {
							adProxy.sendMessage(15, state, null);	
			            } else if(state == 17) {
			            	adProxy.sendMessage(17, null, null);
			            } else if(state == 14) {   
                            adProxy.sendMessage(14, reportQueue.remove(0), null);                    
			            }	                    
            		}	                	
                    // Both queues are emptied after the loop, so a 14 with no matching report is
                    // dropped rather than left in place.
                    reportQueue.clear();
            		msgQueue.clear();
                    break;
    		}    		
    		if(tag != 18) onModuleLoaded(18, true); // any proxy sends what was queued while it loaded
		}
	}
	// } - BDAdWallProxyListener implement

	// For Life cycle - {
    public void onResume() {
        // Resume is code 1. Each lifecycle hook stores its code and then sends it as message 15.
        currentState = 1;
        sendState();
    }

    public void onPause() {
        currentState = 3;
        sendState();
    }

    public void onStart() {
        currentState = 0;
        sendState();
    }

    public void onStop() {
        currentState = 2;
        sendState();
    }

    /**
     * With no proxy, one is created with tag 15, and the load sends whatever currentState is at
     * that time. While a proxy is loading, each code is queued, so every transition is sent in
     * order.
     */
    private void sendState() {
        if(adInfo == null || activity == null) {
            Logger.writeLog(Logger.LogLevel.Debug, "Square - not initialized");
            return;
        }

        if(adProxy == null) {
            createDefaultAdProxy(15);            
        } else {                    
            if(adProxy.isLoaded()) {
            	adProxy.sendMessage(15, currentState, null); 
            } else {
            	msgQueue.add(currentState);
            }  
        }
    }
	// } - For Life cycle

	// For default proxy - {
    private void createDefaultAdProxy(final int id) {
    	HashMap<String, Object> dataObj = adInfo.getDataObject(); 
        dataObj.put("adType", BDAdProxy.AdType.ETC.ordinal());       
        adProxy = new BDAdProxy(dataObj, activity, activity);
        adProxy.setAdWallProxyListener(this);        
        adProxy.start(id);
    }
	// } - For default proxy

	// callbacks - {
    @Override
    public void onOfferStatusReceived(int retCode, String retMsg) {
    	if(listener != null) {
            final CaulySquareListener lsn = listener.get();
            if (lsn != null) {
                lsn.onOfferStatusReceived(retCode, retMsg);
            }
        }
    }

    @Override
    public void onOpenOfferwall() {
        if(listener != null) {
            final CaulySquareListener lsn = listener.get();
            if (lsn != null) {                
                lsn.onOpenOfferwall();
            }
        }  
    }

    @Override
    public void onCloseOfferwall(int retCode, String retMsg) {
        if(listener != null) {
            final CaulySquareListener lsn = listener.get();
            if (lsn != null) {                
                lsn.onCloseOfferwall(retCode, retMsg);
            }
        }           
    }

    @Override
    public void onOpenOfferDetails() {
    	if(listener != null) {
            final CaulySquareListener lsn = listener.get();
            if (lsn != null) {                
                lsn.onOpenOfferDetails();
            }
        }  
    }

    @Override
    public void onCloseOfferDetails(int retCode, String retMsg) {
    	if(listener != null) {
            final CaulySquareListener lsn = listener.get();
            if (lsn != null) {                
                lsn.onCloseOfferDetails(retCode, retMsg);
            }
        }  
    }
	// } - callbacks
}
