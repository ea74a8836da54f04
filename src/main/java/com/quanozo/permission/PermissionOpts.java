package com.quanozo.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/** Runtime permissions: asks through a fragment, so its onRequestPermissionsResult gets the answer. */
public class PermissionOpts {
    public interface DoSomething {
        void doSometing();
    }

    private final Context context;

    public PermissionOpts(Context context) {
        this.context = context;
    }

    private static String[] missing(String[] perms, Context context) {
        ArrayList<String> list = new ArrayList<>();
        if (perms != null) for (String p : perms)
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) list.add(p);
        return list.toArray(new String[0]);
    }

    /** true if any of the permissions is not granted yet. */
    public static boolean checkNeedCheckPermissions(String[] perms, Context context) {
        return missing(perms, context).length > 0;
    }

    /** Runs cb when all are granted already, otherwise asks for the missing ones. */
    public void getPermissionAndDoSomething(String[] perms, Fragment fragment, int requestCode, DoSomething cb) {
        String[] need = missing(perms, context);
        if (need.length == 0) {
            if (cb != null) cb.doSometing();
        } else {
            fragment.requestPermissions(need, requestCode);
        }
    }
}
