/*
 * Stand-in for the public-account SDK (com.rcs.PublicAccount.sdk.api), which no registry serves: only
 * the members the app calls. Complaints are kept in memory and answered through DispatchController.
 */
package com.rcs.PublicAccount.sdk.api;

public interface IPublicAccountAPI {
    void complainPublic(String uuid, String content);
}
