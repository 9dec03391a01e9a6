/*
 * Runs one SOAP call on a shared thread pool and posts the reply string back to the Handler's
 * thread.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在公共线程池中调用WebService，结果以Message(what, "soresult")发回handler
 */
public class WebServicePool implements Runnable {
	/**
	 * Static, so all requests share it: at most four run at once and the rest wait in its queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

	private final int what;
	private final Handler handler;
	private final String paramName, data, namespace, url, method;

	public WebServicePool(int what, Handler handler, String paramName, String data, String namespace, String url, String method) {
		this.what = what;
		this.handler = handler;
		this.paramName = paramName;
		this.data = data;
		this.namespace = namespace;
		this.url = url;
		this.method = method;
	}

	/**
	 * Executes the runnable given, which callers pass as the object itself.
	 */
	public void doRequest(Runnable runnable) {
		POOL.execute(runnable);
	}

	@Override
	public void run() {
		// what lets one handler tell requests apart; the reply is always a string, including
		// either failure marker.
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString("soresult", WebServiceRequest.getResult(paramName, data, namespace, url, method));
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
