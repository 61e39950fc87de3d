package api.request;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentCheckRequestTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The kotlin.Result as text. Kotlin tests don't compile here, so this calls the mangled JVM
     *  method as Kotlin does: a value returned without suspending comes unboxed. */
    private String check(PayloadType type, String body, int code) throws Exception {
        if (body != null) server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(server.url("/api/query")).build())).build();
        PaymentCheckRequest request = new PaymentCheckRequest(new NetworkManager(client));
        Method call = PaymentCheckRequest.class.getMethod("paymentCheckResult-0E7RQCE",
                String.class, PayloadType.class, Continuation.class);
        Method box = Result.class.getMethod("box-impl", Object.class);
        return String.valueOf((Object) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> {
            try {
                Object result = call.invoke(request, "T1", type, cont);
                return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : box.invoke(null, result);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void postsFieldsInChosenEncodingAndParsesBothShapes() throws Exception {
        String json = "{\"type\":\"payment.check_result\",\"gateway\":\"qfpay\",\"out_trade_no\":\"T1\"}";
        String form = "type=payment.check_result&gateway=qfpay&out_trade_no=T1";
        String[][] cases = {
                {"JSON", "{\"data\":{\"result\":true,\"response\":{\"data\":[{\"pay_type\":\"800212\"}]}}}", "true, message=800212", json},
                {"FORM_DATA", "{\"data\":{\"response\":[{\"pay_type\":\"7\"}]}}", "false, message=7", form},
                {"JSON", "{\"data\":{\"result\":\"yes\"}}", "false, message=", json},
        };
        for (String[] c : cases) {
            assertEquals("Success(PaymentCheckResult(isSuccess=" + c[2] + "))", check(PayloadType.valueOf(c[0]), c[1], 200));
            RecordedRequest sent = server.takeRequest();
            assertEquals("POST", sent.getMethod());
            assertTrue(sent.getHeader("Content-Type").startsWith(c[0].equals("JSON") ? "application/json" : "application/x-www-form-urlencoded"));
            assertEquals(c[3], sent.getBody().readUtf8());
        }
    }

    @Test
    public void errorsComeBackAsFailures() throws Exception {
        assertEquals("Failure(java.io.IOException: HTTP error 500)", check(PayloadType.JSON, "{\"data\":{}}", 500));
        assertEquals("Failure(java.lang.Exception: Missing 'data' object)", check(PayloadType.JSON, "{\"result\":true}", 200));
        assertEquals("Failure(java.lang.Exception: Invalid JSON format)", check(PayloadType.FORM_DATA, "<html>", 200));
        server.shutdown();
        assertTrue(check(PayloadType.JSON, null, 0).startsWith("Failure(java.net.ConnectException"));
    }
}
