/*
 * Request kinds; each chooses GET or POST handling and the response parser.
 */
package com.evrerel.chinamobile.discovery.workmoments.task;

public enum MomentRequestType {
	
	timeline,single_timeline,comment,like,moment_publish,notify_red_dot,notify,create_comment,like_it,delete_moment,delete_comment,thumb_pic

}
