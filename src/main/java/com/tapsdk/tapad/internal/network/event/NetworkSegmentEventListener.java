/*
 * Collects OkHttp lifecycle events for requests that carry a body and whose path starts with
 * bid/adn_sdk/api_v2, and sends one record at the end of each call showing which stages succeeded,
 * failed or never ran. Each listener callback hands its event to reportEvent or reportEventAsync.
 * These run recordEvent on this instance's single-thread scheduler, so the network thread is not
 * blocked. recordEvent parses the request body for a request id, keeps a CallTiming per id in the
 * static callTimings map and marks the stage. Only callEnd, and only when the dns_complete_log
 * config equals 1, builds and passes on the record.
 */
package com.tapsdk.tapad.internal.network.event;

import com.tapsdk.tapad.c;
import com.tapsdk.tapad.e.h;
import com.tapsdk.tapad.internal.t.f.b;
import com.tapsdk.tapad.internal.utils.d;
import com.tapsdk.tapad.model.entities.TapAdReq;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NetworkSegmentEventListener extends EventListener {

    private static final String TAG = "NetworkSegmentEventListener";
    /**
     * When the parsed probe id equals this value, the record's sampling is set to 100; every other
     * id gets 0.
     */
    private static final long PROBE_ID = 1008239;
    /**
     * One worker thread per listener instance, so this listener's events are recorded one at a
     * time, in the order the callbacks queued them.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    private static final String EVENT_CALL_START = "callStart";
    private static final String EVENT_DNS_START = "dnsStart";
    private static final String EVENT_DNS_END = "dnsEnd";
    private static final String EVENT_CONNECT_START = "connectStart";
    private static final String EVENT_SECURE_CONNECTION_START = "secureConnectionStart";
    private static final String EVENT_SECURE_CONNECTION_END = "secureConnectionEnd";
    private static final String EVENT_CONNECT_END = "connectEnd";
    private static final String EVENT_REQUEST_HEADERS_START = "requestHeadersStart";
    private static final String EVENT_REQUEST_HEADERS_END = "requestHeadersEnd";
    private static final String EVENT_REQUEST_BODY_START = "requestBodyStart";
    private static final String EVENT_REQUEST_BODY_END = "requestBodyEnd";
    private static final String EVENT_RESPONSE_HEADERS_START = "responseHeadersStart";
    private static final String EVENT_RESPONSE_HEADERS_END = "responseHeadersEnd";
    private static final String EVENT_RESPONSE_BODY_START = "responseBodyStart";
    private static final String EVENT_RESPONSE_BODY_END = "responseBodyEnd";
    private static final String EVENT_CALL_END = "callEnd";
    private static final String BID = "bid";
    private static final String ADN_SDK = "adn_sdk";
    private static final String API_V2 = "api_v2";
    private static final String CAUSE = "cause";
    private static final String MESSAGE = "message";
    private static final String NO_CAUSE = "no cause";
    private static final String NO_MESSAGE = "no message";
    /**
     * Construction time of this listener, written into every record next to the call's own start
     * and end times.
     */
    private final long startTimeMillis;

    /**
     * Each event name maps to its index in CallTiming.eventStates, so the codes must stay
     * contiguous from 0 to size minus one; encodeEventSequence writes one digit per index in this
     * order.
     */
    private static final Map<String, Integer> EVENT_CODES = new HashMap<>();
    static {
        EVENT_CODES.put(EVENT_CALL_START, 0);
        EVENT_CODES.put(EVENT_DNS_START, 1);
        EVENT_CODES.put(EVENT_DNS_END, 2);
        EVENT_CODES.put(EVENT_CONNECT_START, 3);
        EVENT_CODES.put(EVENT_SECURE_CONNECTION_START, 4);
        EVENT_CODES.put(EVENT_SECURE_CONNECTION_END, 5);
        EVENT_CODES.put(EVENT_CONNECT_END, 6);
        EVENT_CODES.put(EVENT_REQUEST_HEADERS_START, 7);
        EVENT_CODES.put(EVENT_REQUEST_HEADERS_END, 8);
        EVENT_CODES.put(EVENT_REQUEST_BODY_START, 9);
        EVENT_CODES.put(EVENT_REQUEST_BODY_END, 10);
        EVENT_CODES.put(EVENT_RESPONSE_HEADERS_START, 11);
        EVENT_CODES.put(EVENT_RESPONSE_HEADERS_END, 12);
        EVENT_CODES.put(EVENT_RESPONSE_BODY_START, 13);
        EVENT_CODES.put(EVENT_RESPONSE_BODY_END, 14);
        EVENT_CODES.put(EVENT_CALL_END, 15);
    }

    /**
     * Shared by all listener instances and keyed by the request id parsed from the body, hence a
     * concurrent map; the stage states of one request build up here until callEnd reads them.
     */
    private static final ConcurrentMap<String, CallTiming> callTimings = new ConcurrentHashMap<>();


    /**
     * Decides whether a request URL belongs to the tracked endpoint; a URL that does not match
     * makes recordEvent return before it parses the body.
     */
    public interface PathMatcher {

        boolean matches(HttpUrl url);
    }

    private final PathMatcher urlMatcher = new PathMatcher() {
        @Override
        public boolean matches(HttpUrl url) {
            // A null URL is rejected; otherwise the first three path segments must be bid, adn_sdk
            // and api_v2 in that order, so /bid/adn_sdk/api_v2/load matches while /bid/adn_sdk and
            // /api_v2/bid/adn_sdk do not.
            boolean result = false;
            if (url == null) return result;
            List<String> pathSegments = url.pathSegments();
            return pathSegments.size() >= 3
                    && BID.equals(pathSegments.get(0))
                    && ADN_SDK.equals(pathSegments.get(1))
                    && API_V2.equals(pathSegments.get(2));
        }
    };

    public NetworkSegmentEventListener() {
        this.startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Emits one digit per stage in EVENT_CODES order. Example: a plain-HTTP call that passed every
     * stage except the two TLS ones gives 1111001111111111. If the array length differs from the
     * map size the result is empty, and any state other than 0, 1 or 2 also makes the whole result
     * empty.
     */
    private String encodeEventSequence(CallTiming callTiming) {
        Integer[] eventSequence = callTiming.eventStates;
        StringBuilder sb = new StringBuilder();
        if (EVENT_CODES.size() == eventSequence.length) {
            for (int i = 0; i < eventSequence.length; i++) {
                int event = eventSequence[i];
                // 0 = not reached, 1 = succeeded, 2 = failed
                if (event == 0 || event == 1 || event == 2) {
                    sb.append(String.valueOf(event));
                }else{
                    return "";
                }
            }
        }
        return sb.toString();
    }

    /**
     * Forwards only successful outcomes, with no exception; failures go straight to
     * reportEventAsync so that their exception reaches the record.
     */
    private void reportEvent(final Call call, final String event, final boolean succeeded) {
        if (succeeded) {
            reportEventAsync(call, event, succeeded, null);
        }
    }

    /**
     * Wraps recordEvent in an Observable subscribed on the listener's scheduler. The return value
     * is dropped, and any error, including a runtime exception from recordEvent, ends in the empty
     * error consumer. Nothing reaches the OkHttp callback thread or RxJava's global error handler.
     */
    private void reportEventAsync(final Call call, final String event, final boolean succeeded, final Exception exception) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    emitter.onNext(recordEvent(call, event, succeeded, exception));
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(scheduler).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // result is ignored
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // errors are ignored
            }
        });
    }

    private Object recordEvent(Call call, String event, boolean succeeded, Exception exception) {
        Object result = new Object();
        // Checks run from cheapest to costliest: URL path, presence of a body, known event name,
        // and only then body parsing.
        HttpUrl url = call.request().url();
        if (!urlMatcher.matches(url)) return result;

        RequestBody requestBody = call.request().body();
        if (requestBody == null) return result;

        if (!EVENT_CODES.containsKey(event)) return result;
        Integer eventCode = EVENT_CODES.get(event);
        if (eventCode == null) return result;
        long probeId = 0L;
        String requestId = null;
        TapAdReq.d tapAdReq = null;
        try {
            // Parsing can throw IOException, which is caught at the end; the parsed object
            // supplies the probe id and the request id that keys the timing map.
            tapAdReq = b.a(requestBody);
            probeId = tapAdReq.Y4().m0();
            requestId = tapAdReq.g();
            CallTiming cachedCallTiming;
            // Creates the CallTiming on the first event seen for this request id and reuses it
            // afterwards. A null request id makes the concurrent map throw NullPointerException,
            // which is not an IOException and ends in the ignored error consumer.
            if (!callTimings.containsKey(requestId)) {
                cachedCallTiming = new CallTiming();
                callTimings.put(requestId, cachedCallTiming);
            } else {
                cachedCallTiming = callTimings.get(requestId);
                if (cachedCallTiming == null) {
                    cachedCallTiming = new CallTiming();
                    callTimings.put(requestId, cachedCallTiming);
                }
            }
            // A later event for the same stage overwrites the earlier one, so a 1 followed by a
            // failure for that stage leaves 2.
            cachedCallTiming.eventStates[eventCode] = succeeded ? 1 : 2;

            // Times are read when the worker thread handles the event, not when OkHttp raised it,
            // so any queueing delay is included.
            if (eventCode == 0) {
                cachedCallTiming.startTime = System.currentTimeMillis();
            }
            if (EVENT_CODES.get(EVENT_CALL_END) == eventCode.intValue()) {
                cachedCallTiming.endTime = System.currentTimeMillis();
            }

            // When c.a is non-null and d.g(c.a) returns false, the no-network form is recorded
            // whatever the exception. Otherwise an exception gives its cause and message, with
            // fallbacks, and no exception leaves the string empty.
            String causeCategory = "";
            try {
                JSONObject causeJsonObject = new JSONObject();
                if (c.a != null && !d.g(c.a)) {
                    causeJsonObject.put(CAUSE, exception != null && exception.getCause() != null ? exception.getCause() : "NoNetworkException");
                    causeJsonObject.put(MESSAGE, "no network available");
                    causeCategory = causeJsonObject.toString();
                } else if (exception != null) {
                    causeJsonObject.put(CAUSE, exception.getCause() != null ? exception.getCause() : NO_CAUSE);
                    causeJsonObject.put(MESSAGE, exception.getMessage() != null ? exception.getMessage() : NO_MESSAGE);
                    causeCategory = causeJsonObject.toString();
                }
            } catch (Throwable ignored) {
                // 不允许抛出异常
            }

            // Earlier stages only update the shared CallTiming; the record is built once, from the
            // full state, when the call ends.
            if (EVENT_CODES.get(EVENT_CALL_END) != eventCode.intValue()) {
                // 只在 callEnd 时进行打点，其他阶段不进行打点
                return result;
            }
            com.tapsdk.tapad.internal.j.a config = com.tapsdk.tapad.internal.j.a.b();
            if (1 != config.a("dns_complete_log", Integer.class, Integer.valueOf(0)).intValue()) {
                // 只在 dns_complete_log 开关为 1 时进行 callEnd 节点的上报, 默认不上报
                return result;
            }

            // Long.MAX_VALUE marks a missing value: an empty list, a null, or an element of
            // another type all fall back to it.
            long estimatedRtt = Long.MAX_VALUE;
            try {
                estimatedRtt = ((TapAdReq.n) tapAdReq.w0().get(0)).f();
            } catch (Throwable throwable) {
                estimatedRtt = Long.MAX_VALUE;
            }

            int sampling = 0;
            if (PROBE_ID == probeId) {
                sampling = 100;
            }

            // The record carries the full URL, host, the literal method POST, request id,
            // estimated RTT, cause JSON, errMessage, the stage digit string, sampling, the value
            // of h.b().a(), the call start and end times and the listener's creation time.
            if (callTimings.containsKey(requestId)) {
                String errMessage = com.tapsdk.tapad.internal.utils.e.a(exception);
                com.tapsdk.tapad.internal.tracker.experiment.h.e record = new com.tapsdk.tapad.internal.tracker.experiment.h.e()
                        .h(url.toString())
                        .c(url.host())
                        .d("POST")
                        .g(requestId)
                        .d(estimatedRtt)
                        .a(causeCategory)
                        .b(errMessage)
                        .e(encodeEventSequence(cachedCallTiming))
                        .a(sampling)
                        .f(h.b().a())
                        .b(cachedCallTiming.startTime)
                        .a(cachedCallTiming.endTime)
                        .c(startTimeMillis);
                com.tapsdk.tapad.internal.tracker.experiment.f.b().a(268435471).a(record);
            }
        } catch (IOException e) {
            // the request body could not be parsed; nothing is recorded
        }
        return result;
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // callEnd and callFailed both set stage 15: success stores 1, and failure stores 2 along
        // with the IOException.
        reportEvent(call, EVENT_CALL_END, true);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        reportEventAsync(call, EVENT_CALL_END, false, ioe);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        reportEvent(call, EVENT_CALL_START, true);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        reportEvent(call, EVENT_CONNECT_END, true);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Marks the connectEnd stage as 2; if OkHttp then connects on another route, that
        // connectEnd overwrites it with 1.
        reportEventAsync(call, EVENT_CONNECT_END, false, ioe);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        reportEvent(call, EVENT_CONNECT_START, true);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        RuntimeException exception = null;
        // An empty address list counts as a failed DNS stage and gets a built-in exception, so the
        // record carries a message.
        if (inetAddressList.size() == 0) {
            exception = new RuntimeException(EVENT_DNS_END + " no ip address");
        }
        reportEventAsync(call, EVENT_DNS_END, inetAddressList.size() > 0, exception);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        reportEvent(call, EVENT_DNS_START, true);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        reportEvent(call, EVENT_REQUEST_BODY_END, true);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        reportEvent(call, EVENT_REQUEST_BODY_START, true);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        reportEvent(call, EVENT_REQUEST_HEADERS_END, true);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        reportEvent(call, EVENT_REQUEST_HEADERS_START, true);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        reportEvent(call, EVENT_RESPONSE_BODY_END, true);
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        reportEvent(call, EVENT_RESPONSE_BODY_START, true);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        reportEvent(call, EVENT_RESPONSE_HEADERS_END, true);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        reportEvent(call, EVENT_RESPONSE_HEADERS_START, true);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        reportEvent(call, EVENT_SECURE_CONNECTION_END, true);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        reportEvent(call, EVENT_SECURE_CONNECTION_START, true);
    }

    /**
     * Holds one request's stage states and its start and end times; recordEvent fills it and reads
     * it.
     */
    static class CallTiming {
        public final Integer[] eventStates = new Integer[EVENT_CODES.size()];
        public long startTime;
        public long endTime;

        public CallTiming() {
            // An Integer[] starts as nulls; each element is set to 0 because encodeEventSequence
            // unboxes every element to int, and a null would throw.
            for (int i = 0; i < EVENT_CODES.size(); i++) {
                eventStates[i] = 0;
            }
        }
    }
}
