/*
 * Asks the server whether this device may be used for the sale type of the given books, stores the
 * yes/no answer in the app config, and posts the outcome on the event bus. The sale type is
 * derived once in the constructor. The background step sends the request and builds a
 * DeviceDTO.Usable that carries the HTTP code, the parsed response and the books. onPostExecute
 * posts exactly one event, even when the task was cancelled. needDeviceCheck is a static pre-check
 * that needs no request.
 */
package com.taldaro.container.rest.request.device;

import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.dto.DeviceDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.DeviceResponse;
import com.taldaro.container.util.AppConfig;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.BusProvider;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceCheckForDownload extends AsyncTask<Void, Void, DeviceDTO.Usable> {

    /**
     * Weak, so the task does not keep the caller's context alive; getContext can return null once
     * that context is collected.
     */
    private final WeakReference<Context> context;
    private final List<Book> books;
    private final String saleType;

    public DeviceCheckForDownload(Context context, List<Book> books) {
        this.context = new WeakReference<>(context);
        this.books = books;
        this.saleType = RequestHelper.getSaleType(books);
    }

    private String getUrl() {
        return AppConfig.DEVICE_INFO_URL +
                "?salestype=" + saleType +
                "&devid=" + RequestHelper.getDeviceId(getContext()) +
                "&devmn=" + RequestHelper.getDeviceModel();
    }

    /**
     * Returns true at the first book whose sale_type is in the set. For example, types ["x","r"]
     * give true on the second book, and an empty list gives false.
     */
    public static boolean needDeviceCheck(List<Book> books) {
        List<String> types = Arrays.asList("s", "b", "r", "sample");
        Set<String> saleTypes = new HashSet<>(types);

        for (Book book : books) {
            if (saleTypes.contains(book.sale_type)) {
                return true;
            }
        }
        return false;
    }

    protected Context getContext() {
        return context.get();
    }

    @Override
    protected DeviceDTO.Usable doInBackground(Void... params) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);
            URL url = new URL(getUrl());

            Request request = RequestHelper.getBuilder(getContext()).url(url).get().build();
            Response response = client.newCall(request).execute();

            String responseBody = response.body().string();
            JSONObject object = new JSONObject(responseBody);

            DeviceResponse deviceResponse = DeviceResponse.valueOf(object);
            // The device is available only if the HTTP status is successful, processFl equals "S"
            // in any case, value is present and its resultCode equals "100". The null check on
            // value runs before resultCode is read.
            boolean result = response.isSuccessful() &&
                    deviceResponse.processFl.equalsIgnoreCase("S") &&
                    deviceResponse.value != null &&
                    deviceResponse.value.resultCode.equalsIgnoreCase("100");

            // The stored flag is written before the event is posted, so subscribers that read the
            // config see the new value.
            AppConfig.setAvailable(getContext(), result);
            deviceResponse.available = result;

            return new DeviceDTO.Usable(response.code(), deviceResponse, books);

        } catch (Exception e) {
            e.printStackTrace();
            return new DeviceDTO.Usable(-1);
        }
    }

    @Override
    public void onPostExecute(DeviceDTO.Usable device) {
        super.onPostExecute(device);
        if (!this.isCancelled()) {
            BusProvider.post(device);
        } else {
            // Cancellation still posts a -1 result, so subscribers waiting on the bus always
            // receive an answer.
            BusProvider.post(new DeviceDTO.Usable(-1));
        }
    }
}
