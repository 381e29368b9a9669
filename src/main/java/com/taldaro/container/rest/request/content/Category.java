/*
 * Fetches the full category tree from the server on a background thread and hands it to an
 * OnCategoryListener on the main thread. doInBackground builds the URL with getUrl, runs a
 * blocking GET and stores the raw body and a failure flag in fields. onPostExecute reads those
 * fields and either reports failure or passes the body to notifyResult. notifyResult maps the
 * RETURN object with Gson and fills idx and folderble on the first three levels. It then puts a
 * header category holding every third-level item at the front, notifies the listener and caches
 * the list.
 */
package com.taldaro.container.rest.request.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.CategoryResponse;
import com.taldaro.container.util.AppConfig;
import com.taldaro.container.util.BookHelper;
import com.taldaro.eplis.R;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends AsyncTask<Void, Void, Void> {

    private final OnCategoryListener listener;
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    /**
     * Raw response body written by doInBackground and read in onPostExecute; it stays null if the
     * request throws IOException.
     */
    private String response;
    /**
     * Set only when RequestHelper.isInValidResponse rejects the response. An IOException leaves it
     * false, so that case reaches notifyResult with a null body.
     */
    private boolean failed = false;

    public Category(Context context, OnCategoryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds a header item named from R.string.category_header whose subitem list collects every
     * third-level item, each renamed to "parent > child" from its second-level parent's catenm.
     * For example, level2 "Math" with child "Algebra" gives "Math > Algebra". The same objects are
     * renamed in place, so they also show the prefixed name where they sit in the tree. The header
     * is inserted at index 0 of the list passed in, which is mutated and returned. A null or empty
     * list is returned unchanged, with no header.
     */
    private static ArrayList<CategoryItem> addAllSeries(Context context, ArrayList<CategoryItem> previous) {
        CategoryItem all_series = new CategoryItem(context.getString(R.string.category_header));

        if (previous != null && previous.size() > 0) {
            for (CategoryItem category_level1 : previous) {
                if (category_level1 == null) continue;

                if (category_level1.subitem != null && category_level1.subitem.size() > 0) {
                    for (CategoryItem category_level2 : category_level1.subitem) {
                        if (category_level2 == null) continue;

                        if (category_level2.subitem != null && category_level2.subitem.size() > 0) {
                            for (CategoryItem category_level3 : category_level2.subitem) {
                                category_level3.catenm = String.format("%s > %s", category_level2.catenm, category_level3.catenm);
                                all_series.subitem.add(category_level3);
                            }
                        }
                    }
                }
            }
            previous.add(0, all_series);
        }

        return previous;
    }

    /**
     * Walks the first three levels of the response. It sets idx by parsing each item's category
     * string as a long, and sets folderble to true only when the item has at least one subitem.
     * Deeper levels are not visited. The response is modified in place and returned.
     */
    private static CategoryResponse addFolderble(CategoryResponse categoryResponse) {
        if (categoryResponse.value != null && categoryResponse.value.size() > 0) {
            for (CategoryItem category_level1 : categoryResponse.value) {
                category_level1.idx = Long.parseLong(category_level1.category);
                category_level1.folderble = category_level1.subitem != null && category_level1.subitem.size() > 0;

                if (category_level1.subitem != null && category_level1.subitem.size() > 0) {
                    for (CategoryItem category_level2 : category_level1.subitem) {
                        category_level2.idx = Long.parseLong(category_level2.category);
                        category_level2.folderble = category_level2.subitem != null && category_level2.subitem.size() > 0;

                        if (category_level2.subitem != null && category_level2.subitem.size() > 0) {
                            for (CategoryItem category_level3 : category_level2.subitem) {
                                category_level3.idx = Long.parseLong(category_level3.category);
                                category_level3.folderble = category_level3.subitem != null && category_level3.subitem.size() > 0;
                            }
                        }
                    }
                }
            }
        }
        return categoryResponse;
    }

    private static CategoryResponse getCategoryResponse(JSONObject json) throws JSONException {
        Gson gson = new GsonBuilder().create();

        // Only the RETURN object of the reply is mapped onto CategoryResponse. A reply without it
        // throws JSONException, which notifyResult turns into onFailed.
        return gson.fromJson(json.getJSONObject("RETURN").toString(), CategoryResponse.class);
    }

    private String getUrl() {
        // Always asks for gettype=all. When BookHelper reports a registered device, the device id
        // list is URI-encoded and appended as classcd.
        String url = AppConfig.CATEGORY_LIST_URL + "?gettype=" + "all";
        if (BookHelper.hasRegisteredDevice(context)) {
            url = String.format("%s&classcd=%s", url, Uri.encode(BookHelper.getDeviceIdList(context)));
        }
        return url;
    }

    private void notifyResult(Context context, String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            CategoryResponse categoryResponse = getCategoryResponse(jsonObj);

            // Only a processFl of "S", in any letter case, counts as success; a null or other
            // value goes to onFailed.
            if (categoryResponse.processFl != null && categoryResponse.processFl.equalsIgnoreCase("S")) {
                // addFolderble runs first, so the header that addAllSeries inserts is not passed
                // through its category parsing.
                ArrayList<CategoryItem> categoryItems = addAllSeries(context, addFolderble(categoryResponse).value);
                listener.onSuccess(categoryItems);
                CategoryItem.cache(context, categoryItems);
            } else {
                listener.onFailed();
            }

        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            listener.onFailed();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.LONG);

            Request request = RequestHelper.getBuilder(context)
                    .url(new URL(getUrl()))
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            // The body is still read after an invalid response, but onPostExecute checks failed
            // first, so that body is never parsed.
            if (RequestHelper.isInValidResponse(response)) failed = true;
            this.response = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // Cancellation or a rejected response goes straight to onFailed without parsing.
        if (isCancelled() || failed) listener.onFailed();
        else notifyResult(context, response);
    }

    /**
     * Both callbacks are invoked from onPostExecute, on the main thread.
     */
    public interface OnCategoryListener {
        void onSuccess(ArrayList<CategoryItem> categories);

        void onFailed();
    }

}
