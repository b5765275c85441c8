package h;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Stands in for the obfuscated request type that every method of the app's Retrofit interfaces returns
 * (no served package carries this name): one deferred server call. ServiceFactory's call adapter makes it;
 * app.HttpApiBase.request runs it once, off the main thread.
 */
public class c_2<T> {
    private final Call<T> call;

    public c_2(Call<T> call) {
        this.call = call;
    }

    /** Runs the call on the calling thread. */
    public Response<T> execute() throws IOException {
        return call.execute();
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
