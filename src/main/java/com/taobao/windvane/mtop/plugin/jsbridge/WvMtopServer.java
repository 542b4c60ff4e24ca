/*
 * Serves the JavaScript "send" call by turning its JSON params into an mtop request and answering
 * the page through WindVane callbacks. Requests run one at a time on a single-thread executor.
 * When locking is on, each task also waits until the previous task's result has been delivered on
 * the main thread, where notifyNext releases it. A task waits on a latch for up to its timer, then
 * parses whatever cached or final response arrived and posts the result to a main-looper Handler.
 * A session error hands control to the host adapter's login, and its reply either resends the
 * saved params or fails the call.
 */
package com.taobao.windvane.mtop.plugin.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVCallJs;
import android.taobao.windvane.jsbridge.WindVaneInterface;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.util.TaoLog;

import com.taobao.windvane.mtop.plugin.WvMtopAdapter;
import com.taobao.windvane.mtop.plugin.WvMtopPlugin;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopCacheEvent;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.ErrorConstant;
import mtopsdk.mtop.util.ReflectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvMtopServer extends WVApiPlugin implements Handler.Callback {
    private static final String TAG = "WvMtopServer";
	public static final String API_SERVER = "MtopWVPlugin";
	/**
	 * These codes differ from the adapter's NOTIFY_SUCCESS (1) and NOTIFY_FAIL (0), which arrive
	 * on the same handler.
	 */
	private static final int NOTIFY_RESULT = 500;
	private static final int NOT_REG_LOGIN = 510;

	private ExecutorService singleExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Holds one LockObject per admitted task; the head is the lock of the task whose result is
	 * still pending, and notifyNext polls it.
	 */
	private LinkedBlockingQueue<LockObject> lockQueue = new LinkedBlockingQueue<LockObject>();

	/**
	 * Makes the size, peek and offer in run atomic with respect to the poll in notifyNext.
	 */
	private final Object lockLock = new Object();

	/**
	 * jsContext and mParams hold the request that most recently got past the lock; the login
	 * replies and the NOT_REG_LOGIN answer go to that request.
	 */
	private Object jsContext = null;

	private String mParams = null;

	private Handler mHandler = null;

	private boolean needLock = true;
	
	/**
	 * Set when a session error starts a login; a login failure reaches the page only while this is
	 * set.
	 */
	private boolean isUserLogin = false;
	
	public WvMtopServer() {
		// Uses the main looper, so every JS callback and every notifyNext runs on the UI thread,
		// whichever thread posts.
		mHandler = new Handler(Looper.getMainLooper(), this);
	}

	public boolean isLock() {
		return needLock;
	}

	public void setLock(boolean need) {
		needLock = need;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WvMtopAdapter.NOTIFY_FAIL:
			// Login failed, so the pending call is answered with ERR_SID_INVALID and the next
			// queued task is released.
			if(isUserLogin){
				MtopResult result = new MtopResult();
				result.addData("ret", new JSONArray().put("ERR_SID_INVALID"));
				WVCallJs.callFailure(jsContext, result.toString());
				if (TaoLog.getLogStatus())
					TaoLog.d(TAG, "login fail, call result, "+result.toString());

				isUserLogin = false;
			}
			notifyNext();
			return true;
		case WvMtopAdapter.NOTIFY_SUCCESS:
			isUserLogin = false;
			// Login succeeded, so the saved request is replayed from scratch on the executor; this
			// is skipped once onDestroy has shut the executor down.
			if (!singleExecutor.isShutdown())
				singleExecutor.execute(new ServerRequestTask(jsContext, mParams));
			if (TaoLog.getLogStatus())
				TaoLog.d(TAG, "login success, execute task, mParams:"+mParams);
			notifyNext();
			return true;
		case NOTIFY_RESULT:
			// Any other obj posts no callback but still releases the next task.
			if(msg.obj instanceof MtopResult){
				MtopResult result = (MtopResult) msg.obj;
				if (result.isSuccess()) {
					WVCallJs.callSuccess(result.getJsContext(),
							result.toString());
				} else {
					WVCallJs.callFailure(result.getJsContext(),
							result.toString());
				}
				if (TaoLog.getLogStatus())
					TaoLog.d(TAG, "call result, retString: " + result.toString());
			}
			notifyNext();
			return true;
		case NOT_REG_LOGIN:
			// The request needed login but no adapter is registered, so it fails with HY_FAILED
			// and code -1.
			MtopResult result = new MtopResult();
			result.addData("ret",new JSONArray().put("HY_FAILED"));
			result.addData("code", "-1");
			WVCallJs.callFailure(jsContext, result.toString());
			if (TaoLog.getLogStatus())
				TaoLog.d(TAG, "not reg login, call fail, "+result.toString());
			notifyNext();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean execute(String action, String params, WVCallBackContext callback) {
		// Any other action returns false and gets no callback here.
		if ("send".equals(action)) {
			send(callback, params);
			return true;
		}
		return false;
	}

	@WindVaneInterface
	public void send(Object context, String params) {
		if (TaoLog.getLogStatus())
			TaoLog.d(TAG, "Send Params: " + params);
		// The single executor starts tasks in submission order and never runs two at once.
		singleExecutor.execute(new ServerRequestTask(context, params));
	}

	class ServerRequestTask implements Runnable {
		private Object context;
		private String params;
		private MtopResponse mResponse = null;
		// a cached response counts down once, the final response releases the latch fully
		private CountDownLatch countDownLatch = new CountDownLatch(2);

		public ServerRequestTask(Object context, String params) {
			this.context = context;
			this.params = params;
		}

		@Override
		public void run() {
			ServerParams paramObj = parseParams(params);
			// A missing api or malformed JSON is answered with HY_PARAM_ERR before the task enters
			// the lock queue.
			if (paramObj == null) {
				MtopResult result = new MtopResult(context);
				result.addData("ret", new JSONArray().put("HY_PARAM_ERR"));
				callResult(result);
				return;
			}

			if (needLock) {
				LockObject thisLock = null;
				int size = 0;
				boolean isRunning = false;
				synchronized (lockLock) {
					size = lockQueue.size();
					thisLock = lockQueue.peek();
					if (TaoLog.getLogStatus())
						TaoLog.d(TAG, "queue size: "+size+" lock: "+thisLock);
					// Example: an idle plugin has size 0, so the first task offers its lock and
					// proceeds. A second task then sees size 1, peeks the first task's lock and
					// calls lwait on it; notifyNext polls that lock and calls lnotify after the
					// first result is delivered.
					if (lockQueue.offer(new LockObject())) {
						if (size > 0) {
							isRunning = true;
						}
					}
				}
				if (isRunning) {
					if (thisLock != null) {
						thisLock.lwait();
					}
				}
			}
			
			// These are recorded only after the lock is passed, so the login replies act on the
			// request currently being served.
			mParams = params;
			jsContext = context;

			// An ecode request depends on the host login adapter, so without one it fails here
			// instead of being sent.
			if(paramObj.ecode && WvMtopPlugin.wvAdapter == null){
				mHandler.sendEmptyMessage(NOT_REG_LOGIN);
				return;
			}
			
			MtopRequest request = new MtopRequest();
			request.setApiName(paramObj.api);
			request.setVersion(paramObj.v);
			request.setNeedEcode(paramObj.ecode);
			request.setNeedSession(true);
			request.dataParams = paramObj.getData();
			request.setData(ReflectUtil.converMapToDataStr(request.dataParams));

			// A non-blank ttid from the params is used; a blank one falls back to the ttid in the
			// global config.
			MtopBuilder builder = Mtop
					.instance(GlobalConfig.context)
					.build(request,
							StringUtils.isBlank(paramObj.ttid) ? GlobalConfig
									.getInstance().getTtid() : paramObj.ttid);
			builder.protocol(ProtocolEnum.HTTP);
			// With caching on, onCached may report a response before onFinished does.
			builder.useCache();
			if (paramObj.isSec) {
				// isSec defaults to on in parseParams, so WUA is added unless the page passes
				// isSec 0.
				builder.useWua();
			}
			builder.reqMethod(paramObj.post ? MethodEnum.POST : MethodEnum.GET);
			builder.addListener(new MtopCallback());
			builder.asyncRequest();

			try {
				// Example with the default timer of 500: a final response at 200 ms ends the wait
				// at once. A cached response at 100 ms leaves the count at 1, so the wait runs to
				// 500 ms and then uses the cached response unless a final one replaced it first.
				// No response at all leaves mResponse null, which is reported as a timeout.
				countDownLatch.await(paramObj.timer, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// An interrupt, such as the one shutdownNow sends from onDestroy, ends the wait
				// early, and the task still reports whatever response it holds.
				if (TaoLog.getLogStatus())
					TaoLog.d(TAG, "CountDownLatch await interrupted");

			}

			// Uses the same class lock as the callbacks, so mResponse is read only after any write
			// in progress has finished.
			synchronized (ServerRequestTask.class) {
				parseResult(context, mResponse);
			}
		}

		private class MtopCallback extends DefaultMtopCallback
				implements mtopsdk.mtop.common.MtopCallback.MtopCacheListener {

			@Override
			public void onFinished(MtopFinishEvent finishEvent, Object context) {
				if (TaoLog.getLogStatus())
					TaoLog.d(TAG, "MtopCallback onFinished");
				if (finishEvent != null) {
					synchronized (ServerRequestTask.class) {
						mResponse = finishEvent.getMtopResponse();
					}
					countDownLatch.countDown();
					// Counting down twice drains the latch even when no cached response came
					// first; a countDown at zero has no effect.
					countDownLatch.countDown();
				}
				super.onFinished(finishEvent, context);
			}

			@Override
			public void onCached(MtopCacheEvent cacheEvent, Object context) {
				if (TaoLog.getLogStatus())
					TaoLog.d(TAG, "MtopCallback onCached");
				if (cacheEvent != null) {
					synchronized (ServerRequestTask.class) {
						mResponse = cacheEvent.getMtopResponse();
					}
					countDownLatch.countDown();
				}
			}

		}
	}

	private ServerParams parseParams(String params) {
		try {
			ServerParams paramObj = new ServerParams();
			JSONObject jsonObject = new JSONObject(params);
			// getString throws when api is absent, so the whole parse returns null.
			paramObj.api = jsonObject.getString("api");
			// Defaults are version *, GET, no ecode, isSec on, a blank ttid and a 500 ms wait; a
			// numeric flag counts as true when it is nonzero.
			paramObj.v = jsonObject.optString("v", "*");
			paramObj.post = (0 != jsonObject.optInt("post", 0));
			paramObj.ecode = (0 != jsonObject.optInt("ecode", 0));
			paramObj.isSec = (0 != jsonObject.optInt("isSec", 1));
			paramObj.ttid = jsonObject.optString("ttid");
			paramObj.timer = jsonObject.optInt("timer", 500);
			JSONObject dataParam = jsonObject.optJSONObject("param");
			if (dataParam != null) {
				// Each entry of param becomes a string data field of the request.
				Iterator<String> it = dataParam.keys();
				while (it.hasNext()) {
					String tempKey = it.next();
					String tempValue = dataParam.getString(tempKey);
					paramObj.addData(tempKey, tempValue);
				}
			}
			return paramObj;
		} catch (JSONException e) {
			TaoLog.e(TAG, "parseParams error, param=" + params);
		}
		return null;
	}

	private void parseResult(Object context, MtopResponse response) {
		MtopResult result = new MtopResult(context);
		// The result starts as a failure; only a parsed body or isApiSuccess changes that.
		result.addData("ret", new JSONArray().put("HY_FAILED"));
		// A null response means the latch wait ended with no callback, so code -1 is reported.
		if (response == null) {
			result.addData("code", "-1");
			TaoLog.d(TAG, "parseResult: time out");
			callResult(result);
			return;
		}
		result.addData("code", String.valueOf(response.getResponseCode()));
		try {
			Integer code = ErrorConstant
					.getIntErrCodeByStrErrorCode(response.getRetCode());
			// On this code no result is posted here, and the lock stays held until the adapter's
			// login reply reaches handleMessage.
			if (code == -2001) {
				TaoLog.d(TAG, response.toString());
				if(WvMtopPlugin.wvAdapter == null){
					mHandler.sendEmptyMessage(NOT_REG_LOGIN);
					return;
				}
				isUserLogin = true;				
				WvMtopPlugin.wvAdapter.login(mHandler);
				return;
			}

			// A body replaces the whole result, which drops the default ret, and the HTTP response
			// code is added to it as code.
			if (response.getBytedata() != null) {
				String content = new String(response.getBytedata(), "utf-8");
				JSONObject dataObj = new JSONObject(content);
				dataObj.put("code", String.valueOf(response.getResponseCode()));
				result.setData(dataObj);
			}

			// 通过 response.isApiSuccess() 判断是否响应成功
			if (response.isApiSuccess()) {
				result.setSuccess(true);
			}
			callResult(result);
		} catch (Exception e) {
			// A bad encoding or a non-JSON body still gets an answer, using whatever the result
			// held before the failure.
			TaoLog.e(TAG,
					"parseResult mtop response parse fail, content: "
							+ response.getDataJsonObject());
			callResult(result);
		}
	}

	private void callResult(MtopResult result) {
		// The result always goes through the handler, so the JS callback and notifyNext run on the
		// main thread.
		Message msg = Message.obtain();
		msg.what = NOTIFY_RESULT;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	private void notifyNext() {
		// Releases the task waiting on the head lock; with needLock off nothing is queued, so this
		// does nothing.
		if (needLock) {
			LockObject lock = null;
			synchronized (lockLock) {
				lock = lockQueue.poll();
			}
			if (lock != null)
				lock.lnotify();
		}
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts a waiting task and discards queued ones, and clearing the queue
		// drops the pending locks.
		singleExecutor.shutdownNow();
		lockQueue.clear();
		jsContext = null;
	}

	/**
	 * This nested copy is the MtopResult that this class builds and checks, including in the
	 * instanceof test in handleMessage.
	 */
	private class MtopResult {
		private Object jsContext = null;
		private boolean success = false;
		private JSONObject result = new JSONObject();

		public MtopResult() {

		}

		public MtopResult(Object context) {
			this.jsContext = context;
		}

		public void setData(JSONObject result) {
			if (result != null)
				this.result = result;
		}

		public void addData(String key, String value) {
			if(key == null || value == null)
				return;
			try {
				this.result.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void addData(String key, JSONArray array) {
			if(key == null || array == null)
				return;
			try {
				this.result.put(key, array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public Object getJsContext() {
			return jsContext;
		}

		@Override
		public String toString() {
			return result.toString();
		}
	}
}
