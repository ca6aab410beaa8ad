/*
 * Wraps each operation of one remote JSON web API in a method. Every method fills a RequestParams
 * set in which the "task" key, and often an "action" key, picks the server operation, then sends
 * it to the single URL held in the web_api_url string resource. The parsed JSON object, or the
 * failure details, goes back to the caller's WebClientResponseListener. Every method but
 * loginUsernamePassword sends a GET with its parameters in the query string, and login sends a
 * POST. Calls return at once, and each result later arrives with the int tag fixed at
 * construction. Apart from the Context and that tag, no state is kept between calls, since each
 * request builds its own AsyncHttpClient.
 */
package com.velrorix.toolstream.webconnection;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.BasicCellItem;
import com.velrorix.toolstream.models.GuaranteeClaimItem;
import com.velrorix.toolstream.models.WrongProductItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Nothing here queues or orders requests, so when several calls are in flight their responses
 * reach the listener in network order, not call order. A caller that needs one request to finish
 * before the next must start the second from inside the listener callback of the first.
 */
public class ToolstreamWebServiceClient {

    /**
     * Public action strings. getInfoRequestForAction forwards whatever action string it is given
     * without checking it against this list, so callers can pass one of these values or any other.
     */
    public static final String API_REQUEST_ACTION_NEWSLETTER        = "emailclub";
    public static final String API_REQUEST_ACTION_INVOICE           = "invoice";
    public static final String API_REQUEST_ACTION_STATEMENT         = "statement";
    public static final String API_REQUEST_ACTION_LISTED_STOCKIST   = "listedstockist";
    public static final String API_REQUEST_ACTION_CATALOGUE         = "catalogue";

    /**
     * Used only to resolve R.string.web_api_url at the start of each request, so a change to that
     * resource takes effect on the next call. The client keeps this Context referenced for as long
     * as the client itself is referenced.
     */
    private final Context context;
    /**
     * Passed back unchanged as the last argument of both listener callbacks. If two clients built
     * with tags 1 and 2 share one listener, their responses arrive marked 1 and 2, and the
     * listener can tell them apart without keeping its own bookkeeping.
     */
    private final int tag;


    /**
     * Sets the tag to 0. Every response from this client therefore reports tag 0, which a shared
     * listener cannot tell apart from any other client also built this way.
     */
    public ToolstreamWebServiceClient(Context context) {
        this.context = context;
        this.tag = 0;
    }


    /**
     * Use this form when one listener serves several clients. The tag is stored once and cannot
     * change, so a different tag needs a new client.
     */
    public ToolstreamWebServiceClient(Context context, int tag) {
        this.context = context;
        this.tag = tag;
    }


    /**
     * Sends task=startup and id with no token, so it needs no session from an earlier login. With
     * pinCode "1234" the query carries task=startup and id=1234. Whatever JSON object the server
     * returns goes to the listener without being read here.
     */
    public void checkPin(String pinCode, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("task", "startup");
        params.put("id", pinCode);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            // Receives the response body already parsed into a JSONObject and passes it on
            // untouched along with the tag. Any check of success flags or error fields in the body
            // is the listener's job, because this class reads no key of the response.
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            // Forwards the HTTP status, the Throwable and any JSON error body unchanged. Retry,
            // message or logout logic therefore lives in the listener; this class treats every
            // failure alike.
            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Two pin-like values go out under different keys: pinCode is sent as "id", as in every other
     * method, and the separate pin argument is sent as "pin". The ios_version and device_type
     * values are passed through exactly as given.
     */
    public void loginUsernamePassword(String pinCode, String username, String password, String pin, String iosVersion, String deviceType, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "login");
        params.put("user", username);
        params.put("pass", password);
        params.put("pin", pin);
        params.put("ios_version", iosVersion);
        params.put("device_type", deviceType);

        // Sent as a POST body, so the password stays out of the URL and the logs that keep URLs.
        client.post(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=account with the token and the language code. There is no action key, so the
     * server returns data for the account as a whole rather than a single part of it.
     */
    public void getDashboardData(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "account");
        params.put("token", token);
        params.put("lang", language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=parts with sub fixed to "dailyoffer". That is the same pair of keys getProducts
     * sends with a sub-category chosen by the caller, so getProducts called with the sub-category
     * "dailyoffer" sends an identical request.
     */
    public void getDailyPromotionProduct(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "parts");
        params.put("sub", "dailyoffer");
        params.put("token", token);
        params.put("lang", language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=account with id, token and lang, the same keys as getDashboardData,
     * getCustomerData and getAccountData. For equal arguments these four requests match exactly,
     * and the listener decides which fields of the response it uses.
     */
    public void getRecommendedProductsForUser(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "account");
        params.put("token", token);
        params.put("lang", language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=request with the given action and the token but no language. The action string is
     * not checked, so a value the server does not know is only found out from the response.
     */
    public void getInfoRequestForAction(String pinCode, String token, String action, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "request");
        params.put("action", action);
        params.put("token", token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=basket with action=add, the part number and the quantity. The quantity is a
     * String passed through unchanged, so "3" travels as qty=3, and values such as "0", "-1" or
     * "abc" reach the server unchecked.
     */
    public void addProductToBasket(String pinCode, String token, String partNumber, String quantity, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "basket");
        params.put("token", token);
        params.put("action", "add");
        params.put("part", partNumber);
        params.put("qty", quantity);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Uses task=details keyed by "part". getProductDataForBarcode uses the same task keyed by
     * "barcode" instead, so the server learns which lookup is meant only from which of the two
     * keys is present.
     */
    public void getProductDetails(String pinCode, String token, String partNumber, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "details");
        params.put("part", partNumber);
        params.put("lang", language);
        params.put("token", token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=details with the scanned code under "barcode" and no "part" key. The barcode
     * string is passed through as given, with no trimming or format check.
     */
    public void getProductDataForBarcode(String pinCode, String token, String barcode, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "details");
        params.put("barcode", barcode);
        params.put("lang", language);
        params.put("token", token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=account with lang and token, putting the same keys as getAccountData in a
     * different order. The key order does not change which parameters the request carries.
     */
    public void getCustomerData(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "account");
        params.put("lang", language);
        params.put("token", token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=basket with action=reorder, and the order number goes under "uid". The server
     * handles copying the earlier order into the basket, and the response says how that went.
     */
    public void reorderOrder(String pinCode, String token, String orderNumber, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "basket");
        params.put("token",  token);
        params.put("action", "reorder");
        params.put("uid",    orderNumber);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * The parameter order here is pinCode, orderNumber, token, language, unlike most methods where
     * the token comes second. All of these are Strings, so swapping two arguments still compiles
     * but sends the wrong values. The order number goes under "uid" with task=ordertracking.
     */
    public void getPackagesData(String pinCode, String orderNumber, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "ordertracking");
        params.put("uid", orderNumber);
        params.put("token", token);
        params.put("lang", language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=basket without an action key, which sets it apart from the basket-changing calls
     * that send add, set, remove, empty or reorder.
     */
    public void getBasketData(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", pinCode);
        params.put("task", "basket");
        params.put("token", token);
        params.put("lang", language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=redirect with the token. The reply comes back only as a JSON object to the
     * listener, and this method follows no redirect itself.
     */
    public void cardCustomersRedirect(String pinCode, String token, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "redirect");
        params.put("token", token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=oneclick with no action. submitOneClickOrder is the call that sends the delivery
     * option, address and checksum, so callers usually take those values from this response before
     * submitting.
     */
    public void getOneClickOrderDefaults(String pinCode, String token, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "oneclick");
        params.put("token",  token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=checkout with the delivery option id, the address account and the checksum, each
     * passed through unchanged. This class neither computes nor checks the checksum, so it must
     * come from the caller exactly as the server expects.
     */
    public void submitOneClickOrder(String pinCode, String token, String deliveryOptionId, String addressAccount, String checksum, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",       pinCode);
        params.put("task",     "checkout");
        params.put("token",    token);
        params.put("delivery", deliveryOptionId);
        params.put("address",  addressAccount);
        params.put("checksum", checksum);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=basket with action=empty and no part number, so the whole basket is the target.
     * No confirmation is asked here; any prompt belongs to the caller.
     */
    public void emptyBasket(String pinCode, String token, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "basket");
        params.put("token",  token);
        params.put("action", "empty");

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends action=remove with the code under "part", the key addProductToBasket and updateBasket
     * also use, so a product code taken from the basket response can be passed straight in.
     */
    public void deleteProductFromBasket(String pinCode, String token, String productCode, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",       pinCode);
        params.put("task",     "basket");
        params.put("token",    token);
        params.put("action",   "remove");
        params.put("part",     productCode);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends the same keys as addProductToBasket, part and qty, but with action=set instead of add.
     * The quantity string is sent as given, with no range check here.
     */
    public void updateBasket(String pinCode, String token, String productCode, String qty, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",       pinCode);
        params.put("task",     "basket");
        params.put("token",    token);
        params.put("action",   "set");
        params.put("part",     productCode);
        params.put("qty",      qty);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=account with id, token and lang, the same request shape as getDashboardData.
     */
    public void getAccountData(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "account");
        params.put("token",  token);
        params.put("lang",   language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Take care with the argument named id: its value goes under the "address" key, while the "id"
     * key carries pinCode as everywhere else. Renaming it does not change the keys sent.
     */
    public void getDeliveryData(String pinCode, String token, String id, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",      pinCode);
        params.put("task",    "delivery");
        params.put("token",   token);
        params.put("address", id);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=types with no language, so any text in the response is not asked for in a given
     * language by this call.
     */
    public void getBrands(String pinCode, String token, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "types");
        params.put("token", token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=depts with the chosen type. The type value is typically one the caller picked
     * from the getBrands result, though nothing here enforces that.
     */
    public void getMainCategories(String pinCode, String token, String type, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "depts");
        params.put("type",  type);
        params.put("token", token);
        params.put("lang",  language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=subs with the department under "dept", the next step down from getMainCategories.
     */
    public void getSubCategories(String pinCode, String token, String department, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "subs");
        params.put("dept",  department);
        params.put("token", token);
        params.put("lang",  language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=parts with the sub-category under "sub". A sub-category of "dailyoffer" gives the
     * same request as getDailyPromotionProduct.
     */
    public void getProducts(String pinCode, String token, String subCategory, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "parts");
        params.put("sub",   subCategory);
        params.put("token", token);
        params.put("lang",  language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=stockwatch with action=add and the part. getStockWatch leaves out the action to
     * list the entries, and removeFromStockWatch sends action=remove with the same "part" key.
     */
    public void addProductToStockWatch(String pinCode, String token, String productCode, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "stockwatch");
        params.put("action", "add");
        params.put("token",  token);
        params.put("part",   productCode);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * The search text goes under "search", and RequestParams encodes it into the query string, so
     * a query such as "drill bits & sets" travels as a single value. The text is not trimmed, and
     * an empty string is still sent.
     */
    public void getProductSearch(String pinCode, String token, String seatchQuery, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "search");
        params.put("search", seatchQuery);
        params.put("token",  token);
        params.put("lang",   language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=stockwatch without an action, the form used to read the current list rather than
     * change it.
     */
    public void getStockWatch(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "stockwatch");
        params.put("token",  token);
        params.put("lang",   language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Same keys as addProductToStockWatch except action=remove, so the part code must match the
     * one used when the product was added.
     */
    public void removeFromStockWatch(String pinCode, String token, String productCode, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "stockwatch");
        params.put("action", "remove");
        params.put("token",  token);
        params.put("part",   productCode);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=topproducts with the token and language, and no paging or count parameter.
     */
    public void getTopProducts(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "topproducts");
        params.put("token", token);
        params.put("lang",  language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=toolpoints with no action to read the balance. redeemToolpoints uses the same
     * task with action=redeem.
     */
    public void getToolpoints(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "toolpoints");
        params.put("token", token);
        params.put("lang",  language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends action=redeem with the chosen item under "uid". It sends no language, unlike the read
     * call getToolpoints.
     */
    public void redeemToolpoints(String pinCode, String token, String uid, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",     pinCode);
        params.put("task",   "toolpoints");
        params.put("action", "redeem");
        params.put("token",  token);
        params.put("uid",    uid);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=ordertrends with only the id and token. There is no date range or language
     * parameter, so the server chooses the period.
     */
    public void getOrderTrends(String pinCode, String token, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "ordertrends");
        params.put("token", token);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=news with the token and language, and no paging parameter.
     */
    public void getLatestNews(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "news");
        params.put("token", token);
        params.put("lang",  language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=reviews with no part number, so the request is scoped by account and language and
     * not by product.
     */
    public void getProductReviews(String pinCode, String token, String language, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",    pinCode);
        params.put("task",  "reviews");
        params.put("token", token);
        params.put("lang",  language);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends task=returns with action=missingShipment, the contact name and email, and order_id.
     * Unlike the other return types, it sends no product list or product_count.
     */
    public void submitMissingShipment(String pinCode, String token, String name, String email, String orderNumber, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",            pinCode);
        params.put("task",          "returns");
        params.put("token",         token);
        params.put("action",        "missingShipment");
        params.put("contact_name",  name);
        params.put("contact_email", email);
        params.put("order_id",      orderNumber);

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Flattens a list of items into numbered keys that sit beside the contact fields and the
     * dispatch note number under "dispatch_note_num".
     */
    public void submitDamagedDelivery(String pinCode, String token, String name, String email, String noteNumber, ArrayList<BasicCellItem> cells, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",             pinCode);
        params.put("task",           "returns");
        params.put("token",          token);
        params.put("action",         "damagedDelivery");
        params.put("contact_name",   name);
        params.put("contact_email",  email);
        params.put("dispatch_note_num", noteNumber);
        // String.format("%s", n) turns the int list size into its decimal text, so three items
        // give "3" and an empty list gives "0".
        params.put("product_count",  String.format("%s", cells.size()));

        // Starts at 1 so the keys begin at plu_1, and reads cells.get(i-1) to map back to the
        // zero-based list. With an empty list the loop body never runs.
        for (int i = 1; i <= cells.size(); i++) {
            BasicCellItem cell = cells.get(i-1);
            // Cell title holds "<plu> - <qty>"; split at " - ", as a part code can hold "-"
            String[] partQtyArr = cell.title.split(" - ");
            // Adds keys only when the title splits into exactly two pieces. "AB12" gives one piece
            // and "AB - 12 - 3" gives three, so such items add no keys. The loop does not renumber
            // the items after a skipped one.
            if (partQtyArr.length == 2) {
                // For the title "AB-12 - 5", splitting at " - " gives "AB-12" and "5", and trim
                // removes any remaining outer spaces, so plu_1=AB-12 and qty_1=5.
                String pluNumber = partQtyArr[0].trim();
                String quantity  = partQtyArr[1].trim();
                params.put("plu_" + i,   pluNumber);
                params.put("qty_" + i,   quantity);
                // The damage reason comes from the cell subtitle and is sent as given; a null
                // subtitle is passed to RequestParams as null.
                params.put("reason_" + i, cell.subtitle);
            }
        }

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Note the key "dispatch_number" here, where submitDamagedDelivery and submitShortages use
     * "dispatch_note_num". Each return action keeps its own key name, so copying one method to
     * write another must keep these as they are.
     */
    public void submitWrongProducts(String pinCode, String token, String name, String email, String noteNumber, ArrayList<WrongProductItem> cells, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",             pinCode);
        params.put("task",           "returns");
        params.put("token",          token);
        params.put("action",         "wrongProduct");
        params.put("contact_name",   name);
        params.put("contact_email",  email);
        params.put("dispatch_number",noteNumber);
        params.put("product_count",  String.format("%s", cells.size()));

        // Each WrongProductItem adds four keys with the same 1-based index, so the first item's
        // values sit under plu_1, plu_received_1, qty_1 and comments_1.
        for (int i = 1; i <= cells.size(); i++) {
            WrongProductItem cell = cells.get(i-1);

            params.put("plu_" + i,          cell.codeOrdered);
            params.put("plu_received_" + i, cell.codeReceived);
            params.put("qty_" + i,          cell.qty);
            params.put("comments_" + i,     cell.comment);
        }

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends action=incorrectQuantity with the dispatch note number under "dispatch_note_num", and
     * product_count is the list size as text.
     */
    public void submitShortages(String pinCode, String token, String name, String email, String noteNumber, ArrayList<WrongProductItem> cells, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",               pinCode);
        params.put("task",             "returns");
        params.put("token",            token);
        params.put("action",           "incorrectQuantity");
        params.put("contact_name",     name);
        params.put("contact_email",    email);
        params.put("dispatch_note_num",noteNumber);
        params.put("product_count",    String.format("%s", cells.size()));

        // Each item adds four keys with the same 1-based index, starting at 1. An empty list sends
        // only the header fields with product_count "0".
        for (int i = 1; i <= cells.size(); i++) {
            WrongProductItem cell = cells.get(i-1);

            params.put("plu_" + i,         cell.qty);
            params.put("qtyOrdered_" + i,  cell.codeOrdered);
            params.put("qtyReceived_" + i, cell.codeReceived);
            params.put("comments_" + i,    cell.comment);
        }

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends action=sample with the contact fields and no dispatch or order number. Each item adds
     * two numbered keys, starting at 1.
     */
    public void submitSampleReturn(String pinCode, String token, String name, String email, ArrayList<BasicCellItem> cells, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",            pinCode);
        params.put("task",          "returns");
        params.put("token",         token);
        params.put("action",        "sample");
        params.put("contact_name",  name);
        params.put("contact_email", email);
        params.put("product_count", String.format("%s", cells.size()));

        for (int i = 1; i <= cells.size(); i++) {
            BasicCellItem cell = cells.get(i-1);

            params.put("plu_" + i,      cell.imagePath);
            params.put("comments_" + i, cell.subtitle);
        }

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Sends action=guaranteeClaim with the contact fields, the label quantity as given, and five
     * numbered keys per item.
     */
    public void submitGuaranteeClaim(String pinCode, String token, String name, String email, String labelQty, ArrayList<GuaranteeClaimItem> cells, final WebClientResponseListener listener) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id",                    pinCode);
        params.put("task",                  "returns");
        params.put("token",                 token);
        params.put("action",                "guaranteeClaim");
        params.put("contact_name",          name);
        params.put("contact_email",         email);
        // These four flags are sent as "1" on every call, because the method has no argument for
        // them, so a claim can never report them unset through this method.
        params.put("sales_receipt_checked", "1");
        params.put("failure_checked",       "1");
        params.put("fluids_checked",        "1");
        params.put("accessories_checked",   "1");
        params.put("label_qty",             labelQty);
        params.put("product_count",         String.format("%s", cells.size()));

        // Each item adds plu, qty, fault, date and comments under the same index. The date string
        // is passed through unchanged, so its format is whatever the caller supplied.
        for (int i = 1; i <= cells.size(); i++) {
            GuaranteeClaimItem cell = cells.get(i-1);

            params.put("plu_" + i,      cell.code);
            params.put("qty_" + i,      cell.qty);
            params.put("fault_" + i,    cell.fault);
            params.put("date_" + i,     cell.date);
            params.put("comments_" + i, cell.comment);
        }

        client.get(context.getString(R.string.web_api_url), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                listener.onDataDownloadSuccess(jsonResponse, tag);
            }


            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                listener.onDataDownloadFailure(statusCode, error, errorResponse, tag);
            }
        });
    }


    /**
     * Returns a new AsyncHttpClient for each request, so no connection, header or timeout setting
     * is shared between calls. The library defaults apply, and any setting added here would reach
     * every request in this class.
     */
    private AsyncHttpClient getAsyncHttpClient() {
        return new AsyncHttpClient();
    }
}
