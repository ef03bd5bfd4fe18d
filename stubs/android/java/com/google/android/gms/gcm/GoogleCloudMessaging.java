package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (no registry serves it): only the
 * scope constant GcmRegistrationIntentService passes to InstanceID.getToken; see README.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
