/*
 * RequestTask of fixed type -65482 that keeps the MainActivity it was created for.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;

/*
 * 主页请求
 * */
class MainRequestTask extends RequestTask {

	final MainActivity activity;

	MainRequestTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getRequestType() {
		return -65482;
	}
}
