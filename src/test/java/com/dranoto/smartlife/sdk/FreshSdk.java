/*
 * Puts the lock SDK back into a first-start state between tests. It uses reflection to null every
 * non-final static field of six storage and store classes. It then clears the manager's listener
 * and points the manager's context at the given application. Callers run it before init, as
 * LockSdkTest.setUp does. A test may also call it mid-way to check that a stored setting outlives
 * the reset.
 */
package com.dranoto.smartlife.sdk;

import android.content.Context;

import com.dranoto.smartlife.sdk.control.LopeManager;
import com.dranoto.smartlife.sdk.data.local.BlackTagStore;
import com.dranoto.smartlife.sdk.data.local.NetDataStore;
import com.dranoto.smartlife.sdk.storage.table.AppInfoStore;
import com.dranoto.smartlife.sdk.storage.table.LockRepository;
import com.dranoto.smartlife.sdk.storage.table.SdkSettings;
import com.dranoto.smartlife.sdk.storage.table.base.SqliteTableBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** Each test starts the lock SDK as a new process would: its stores are made anew. */
public final class FreshSdk {
    public static void reset(Context app) throws Exception {
        for (Class<?> type : Arrays.asList(SqliteTableBase.class, SdkSettings.class, LockRepository.class,
                BlackTagStore.class, NetDataStore.class, AppInfoStore.class)) {
            for (Field field : type.getDeclaredFields()) {
                // Final statics are passed over, so only mutable static state is dropped. Each
                // matched field must be of a reference type, because set(null, null) on a
                // primitive field throws IllegalArgumentException.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The manager instance itself is kept, not cleared. Only its listener is dropped and its
        // context replaced, so a later init starts without the previous test's listener.
        LopeManager.getInstance().listener = null;
        LopeManager.getInstance().context = app;
    }
}
