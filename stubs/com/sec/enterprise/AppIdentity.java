/*
 * Stand-in for the Samsung Knox SDK class com.sec.enterprise.AppIdentity, which the first commit's
 * com/sec/enterprise/knox/dlp files name as a type. Knox is not served here; nothing builds one.
 */
package com.sec.enterprise;

public class AppIdentity {
}
