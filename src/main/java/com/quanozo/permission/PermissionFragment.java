/*
 * Shows a title and one explanation line per permission, then asks for those runtime permissions
 * through PermissionOpts. The request starts when the layout's button is tapped, or as soon as the
 * view loads if the layout has no such button. The newInstance factories store the title, the
 * permission-to-text map, an optional layout and a permission array in the arguments bundle, and
 * loadData copies them into the fields that loadView reads. When every requested permission is
 * granted, the fragment sends a local broadcast with action NOTICE_KEY and extra NOTICE_RESULT,
 * then pops itself; otherwise it shows a toast and stays open.
 */
package com.quanozo.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quanozo.navfragment.HFragment;

import hannah.com.hannahlib.R;

import java.util.HashMap;

/**
 * 权限申请的Fragment
 */
public class PermissionFragment extends HFragment {
    /**
     * Used as both the broadcast action and the extra key; a receiver finds NOTICE_RESULT under
     * this key after a full grant.
     */
    public static final String NOTICE_KEY = "PermissionFragment";
    public static final String NOTICE_RESULT = "ok";

    /**
     * Filled from the map's keys, or from the "permissions" argument, which wins if both are
     * present.
     */
    private String[] permissions;
    private String title;
    /**
     * Maps each permission name to the line of text shown for it in tvMsg.
     */
    private HashMap<String, String> permissionMap;
    private TextView tvTitle, tvMsg;
    private Button butGet;

    /**
     * Default layout, used by getFragmentLayoutId when the arguments hold no "layoutResId".
     */
    private int layoutResId = R.layout.fragment_permission;

    /**
     * Permissions are taken from the map's keys, so HashMap iteration order decides both the
     * request order and the order of the message lines.
     */
    public static PermissionFragment newInstance(String title, HashMap<String, String> permissionMap, int layoutResId) {

        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle(3);
        args.putSerializable("permissionMap", permissionMap);
        args.putString("title", title);
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PermissionFragment newInstance(String title, HashMap<String, String> permissionMap) {

        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("permissionMap", permissionMap);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public static PermissionFragment newInstance(String[] permissions) {

        PermissionFragment fragment = new PermissionFragment();
        // The field is also set here, but loadData reassigns it from the "permissions" argument;
        // this factory passes no title or map, so no message text is built.
        fragment.permissions = permissions;
        Bundle args = new Bundle(1);
        args.putSerializable("permissions", permissions);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getFragmentLayoutId() {
        // Reads the arguments rather than the field, so the right layout is used even before
        // loadData has copied "layoutResId".
        return getArguments().getInt("layoutResId", layoutResId);
    }

    @Override
    protected void loadView(View rootView) {
        tvTitle = rootView.findViewById(R.id.textView);
        tvMsg = rootView.findViewById(R.id.tvMsg);
        butGet = rootView.findViewById(R.id.butGet);

        // Each view is checked for null, so a custom layout may leave out the title, the message
        // or the button.
        if (tvTitle != null && title != null) {
            tvTitle.setText(title);
        }
        if (tvMsg != null && permissionMap != null) {
            StringBuffer sb = new StringBuffer();
            // One line per permission, e.g. {CAMERA→"Take photos"} gives "Take photos\n"; a
            // permission missing from the map appends the text "null".
            for (String s : permissions) {
                sb.append(permissionMap.get(s)).append("\n");
            }
            tvMsg.setText(sb);
        }
        if (butGet != null) {
            butGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPermission();
                }
            });
        } else {
            startPermission();
        }

    }

    @Override
    public void loadData(@Nullable Bundle bundle) {
        Bundle b = getArguments();
        // The empty branches leave a field at its default when its key is absent from the
        // arguments.
        if (!b.containsKey("layoutResId")) {
        } else {
            layoutResId = b.getInt("layoutResId");
        }
        if (!b.containsKey("title")) {
        } else {
            title = b.getString("title");
        }
        if (!b.containsKey("permissionMap")) {

        } else {
            permissionMap = (HashMap<String, String>) b.getSerializable("permissionMap");
            if (permissionMap != null)
                permissions = permissionMap.keySet().toArray(new String[permissionMap.size()]);
        }
        // Checked after the map, so an explicit permission array replaces the list built from the
        // map's keys.
        if (!b.containsKey("permissions")) {

        } else {
            permissions = (String[]) b.getSerializable("permissions");
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(toString(), "PermissionsResult" + requestCode);
        // An empty result array leads to neither a broadcast nor a toast.
        if (grantResults.length > 0) {
            Log.e(toString(), "PermissionsResult" + requestCode + " " + grantResults[0]);
            boolean granted = true;
            for (int result : grantResults) {
                // ANDs every result; results {0, -1} (granted, denied) make granted false.
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                Intent intent = new Intent(NOTICE_KEY);
                intent.putExtra(NOTICE_KEY, NOTICE_RESULT);
                // The broadcast goes out before pop, while getActivity still returns the host.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                pop();
            } else {
                // The fragment is not popped, so the user can tap the button again.
                Toast.makeText(getContext(), "程序无法继续进行", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void startPermission() {
        // Uses request code 0 and passes this fragment with an empty callback, so this class
        // reacts to the outcome only in onRequestPermissionsResult.
        new PermissionOpts(getContext()).getPermissionAndDoSomething(permissions, this, 0, new PermissionOpts.DoSomething() {
            @Override
            public void doSometing() {

            }
        });
    }
}
