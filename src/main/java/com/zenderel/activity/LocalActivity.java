package com.zenderel.activity;

import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Holds the activities that can open a web address (filled by MainActivity).
 */
public class LocalActivity {
    public static List<ResolveInfo> resolveInfos;
}
