/*
 * Reacts to connectivity broadcasts by running three hooks in order. It asks for a reconnect when
 * a network counts as available and no change is in progress. Any Throwable from the hooks is
 * logged and swallowed, so the broadcast never fails.
 */
package com.torbedor.network.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.network.NetWorkUtil;
import com.torbedor.utils.LOG;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //do nothing before receive
        	beforeReceive(context,intent);
            // do something handle network change
        	handleNetworkChange(context,intent);
        	//do something after all.while handleNetworkChange(context) throw exception,this wont work.see catch().
        	afterReceive(context,intent);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }
    
    private void beforeReceive(Context context, Intent intent){
    	
    }
    
    private void afterReceive(Context context, Intent intent){
    	
    }
    
    private void handleNetworkChange(Context context, Intent intent) {
        if (isNetworkAvailable() && !isNetworkChanging()) {
            reconnect();
        }
    }
    
    private boolean reconnect() {
    	return false;
    }

    private boolean isNetworkChanging() {
        return false;
    }

    private boolean isNetworkAvailable() {
        boolean isAvailable = false;
        int netType = NetWorkUtil.getNetType();
        // Any type other than none or Wi-Fi counts as available, so a Wi-Fi connection yields
        // false and no reconnect.
        if (netType != NetWorkUtil.NET_TYPE_NONE && netType != NetWorkUtil.NET_TYPE_WIFI) {
            isAvailable = true;
        }
        return isAvailable;
    }
}
