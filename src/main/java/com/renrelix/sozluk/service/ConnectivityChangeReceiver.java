/*
 * Keeps the polling NotificationService in step with network state: each broadcast checks
 * connectivity, then starts, restarts or stops the service depending on whether it already appears
 * among the running services.
 */
package com.renrelix.sozluk.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//ağ durumunu kontrol eden broadcastreceiver
public class ConnectivityChangeReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // When connected, a service that is already running is stopped and started again, so its
        // onCreate builds a new timer whose zero delay triggers an immediate check. A service that
        // is not running is simply started.
        if(isConnected(context)){
            if(!servisCalisiyormu(context)){
                Intent newService = new Intent(context, NotificationService.class);
                context.startService(newService);
            }
            else{
                Intent newService = new Intent(context, NotificationService.class);
                context.stopService(newService);

                newService = new Intent(context, NotificationService.class);
                context.startService(newService);
            }
        }
        else{
            // When offline, the service is stopped only if it is running; with no network and no
            // running service, nothing happens.
            if(servisCalisiyormu(context)){
                Intent newService = new Intent(context, NotificationService.class);
                context.stopService(newService);
            }
        }
    }

    /**
     * Returns true when any running service's class name equals NotificationService's name; the
     * loop scans the whole list without stopping early.
     */
    public boolean servisCalisiyormu(Context c){
        boolean b=false;
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NotificationService.class.getName().equals(service.service.getClassName())) {
                b=true;
            }
        }
        return b;
    }

    public boolean isConnected(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // All three must hold; a null active network yields false before the other two calls run.
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }
}
