/*
 * Declares a GCM instance ID listener service that inherits all its behavior unchanged.
 */
package com.altano.foodheroasia;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyGcmInstanceIDListenerService extends InstanceIDListenerService {}
