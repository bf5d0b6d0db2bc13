/*
 * Shows the signed-in user's order history in one of three RecyclerViews, chosen by the client
 * type stored in the local user table, and loads the orders with a Volley JSON array request.
 * onCreateView checks the session, sets up all three lists and their tap handlers, then starts
 * exactly one of three request methods; a client type matching none of the three starts no
 * request. Each response listener turns array elements into ListOrder rows, appends them to the
 * list behind that view's adapter and notifies it. The shared progress dialog is shown before
 * sending and hidden on every response or error. For expert and service-provider users, the mobile
 * number is shown in full or masked depending on whether the order date is before today, and
 * tapping any row opens HistoryDetails with that row's ran_Id text.
 */
package cysaza.homesalonapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.adapter.ListOrderAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.historyFrag.HistoryDetails;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.ListOrder;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class HistoryFragment extends Fragment {
	/**
	 * Log tag for the raw response dumps in the listeners and for VolleyLog in handleVolleyError.
	 */
	private static String TAG = HistoryFragment.class.getSimpleName();
    //Database Variable
    private SQLiteHandler db;
    /**
     * Used only by logoutUser, which empties the cart table when the session is no longer logged
     * in.
     */
    private SQLiteCartHandler db_cart;
    //Progress Dialog
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * volly_error is made visible with a failure category by handleVolleyError. default_error
     * receives text when the server returns an element carrying "error" instead of "order_date".
     */
    private TextView volly_error,  default_error;
    // Store Recycleview data in list
    private List<ListOrder> orderCustomerList = new ArrayList<ListOrder>();
    /**
     * Each list feeds one adapter, and each request method appends only to its own list. Because
     * these are instance fields that outlive a view, onCreateView clears them so rows do not pile
     * up when the view is created again.
     */
    private List<ListOrder> orderServiceProList = new ArrayList<ListOrder>();
    private List<ListOrder> orderExpertList = new ArrayList<ListOrder>();
    //Customer Recyclerview Variable
    RecyclerView cRecyclerView;
    /**
     * Each adapter and layout manager pair is built in onCreateView for the matching RecyclerView.
     * The adapter field is what the listener calls notifyDataSetChanged on after appending rows.
     */
    RecyclerView.Adapter cAdapter;
    RecyclerView.LayoutManager cLayoutManager;
    
    //ServiceProvider Recyclerview Variable
    RecyclerView sRecyclerView;
    RecyclerView.Adapter sAdapter;
    RecyclerView.LayoutManager sLayoutManager;
    //Expert Recyclerview Variable
    RecyclerView eRecyclerView;
    RecyclerView.Adapter eAdapter;
    RecyclerView.LayoutManager eLayoutManager;
    // get Current Time and match all time condition
    Calendar calendar;
    /**
     * Pieces used to rebuild today's date as text. The "d" pattern writes the day without a
     * leading zero.
     */
    SimpleDateFormat yearFormat, month1Format, day1Format;
    //Internet Connection detect
    ConnectionDetector cd;
    // Alert show all dialog
    AlertDialogManager alert = new AlertDialogManager();
	public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }
	/**
	 * Public no-argument constructor that the framework calls when it recreates the fragment. It
	 * must stay empty of required arguments.
	 */
	public HistoryFragment(){
		
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; with false the fragment manager, not
        // the inflater, attaches the view.
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        //initialize sqlite database
        db = new SQLiteHandler(getActivity());
        db_cart = new SQLiteCartHandler(getActivity());
        // Creating Session class object
        session = new SessionManager(getActivity());
        // Check user is already logged in or not
        if (!session.isLoggedIn()) {
            // logoutUser clears the session, user and cart data and opens LoginActivity. Returning
            // here skips creating pDialog, cd and the lists, so no request is sent and no tap
            // handler exists.
            logoutUser();
            return rootView;
        }
        // Progress Dialog showing
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while a request is pending. Only
        // hidepDialog closes it.
        pDialog.setCancelable(false);
        // Internet Connection Detect
        cd = new ConnectionDetector(getActivity());
        volly_error = (TextView)rootView.findViewById(R.id.volly_errors);
        default_error = (TextView)rootView.findViewById(R.id.default_error);
        // set current time and match
        calendar = Calendar.getInstance();
        // calendar is captured once here, so every later "today" comparison uses the day the view
        // was created, even if the response arrives after midnight.
        yearFormat = new SimpleDateFormat("yyyy");
        month1Format = new SimpleDateFormat("MM");
        day1Format = new SimpleDateFormat("d");
        //Customer Recyclerview
        cRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_order_customer);
        cRecyclerView.setHasFixedSize(true);
        cLayoutManager = new LinearLayoutManager(getActivity());
        cRecyclerView.setLayoutManager(cLayoutManager);
        cAdapter = new ListOrderAdapter(getActivity(), orderCustomerList);
        cRecyclerView.setNestedScrollingEnabled(false);
        cRecyclerView.setAdapter(cAdapter);
        // Clears any rows left from an earlier view of this same fragment instance.
        orderCustomerList.clear();
        cRecyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
							
								// Checks connectivity before opening details. Without a connection
								// it shows an alert and stays on this screen.
								if (!cd.isConnectingToInternet()) {
									alert.showAlertDialog(getActivity(),"Internet Connection Error","Please connect to working Internet connection", false);
								} else {
									Intent i = new Intent(getActivity(), HistoryDetails.class);
									// The id is read from the tapped row's ran_Id TextView rather
									// than looked up by position, so it is whatever text the
									// adapter bound there.
									String rankID = ((TextView) view.findViewById(R.id.ran_Id)).getText().toString();
									i.putExtra("rankID", rankID);
									startActivity(i);
								}
							}
						}));
        //ServiceProvider Recylerview
        sRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_order_servicePro);
        sRecyclerView.setHasFixedSize(true);
        sLayoutManager = new LinearLayoutManager(getActivity());
        sRecyclerView.setLayoutManager(sLayoutManager);
        sAdapter = new ListOrderAdapter(getActivity(), orderServiceProList);
        sRecyclerView.setNestedScrollingEnabled(false);
        sRecyclerView.setAdapter(sAdapter);
        orderServiceProList.clear();
        // Same tap handling as the customer list: connectivity check, then HistoryDetails with the
        // row's ran_Id text as "rankID".
        sRecyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
							
								if (!cd.isConnectingToInternet()) {
									alert.showAlertDialog(getActivity(),"Internet Connection Error","Please connect to working Internet connection", false);
								} else {
									Intent i = new Intent(getActivity(), HistoryDetails.class);
									String rankID = ((TextView) view.findViewById(R.id.ran_Id)).getText().toString();
									i.putExtra("rankID", rankID);
									startActivity(i);
								}
							}
						}));
        //Expert Recyclerview
        eRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_order_expert);
        eRecyclerView.setHasFixedSize(true);
        eLayoutManager = new LinearLayoutManager(getActivity());
        eRecyclerView.setLayoutManager(eLayoutManager);
        eAdapter = new ListOrderAdapter(getActivity(), orderExpertList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);
        orderExpertList.clear();
        // Same tap handling as the other two lists, for expert orders.
        eRecyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
							
								if (!cd.isConnectingToInternet()) {
									alert.showAlertDialog(getActivity(),"Internet Connection Error","Please connect to working Internet connection", false);
								} else {
									Intent i = new Intent(getActivity(), HistoryDetails.class);
									String rankID = ((TextView) view.findViewById(R.id.ran_Id)).getText().toString();
									i.putExtra("rankID", rankID);
									startActivity(i);
								}
							}
						}));
      //Check which type of user is login on currently app and hit his related PHP file
		HashMap<String, String> user = db.getUserDetails();
		// The match on clientType is exact and case-sensitive. Only "customer", "expert" and
		// "service_provider" reveal a list and send a request; any other value leaves visibility
		// as inflated.
		String clientType = user.get("clientType");
		if (clientType.equals("customer")) {
			cRecyclerView.setVisibility(View.VISIBLE);
			sRecyclerView.setVisibility(View.GONE);
			eRecyclerView.setVisibility(View.GONE);
			makeJsonListCustomerOrderArrayRequest();
		} else if (clientType.equals("expert")) {
			cRecyclerView.setVisibility(View.GONE);
			sRecyclerView.setVisibility(View.GONE);
			eRecyclerView.setVisibility(View.VISIBLE);
			makeJsonListExpertOrderArrayRequest();
		} else if (clientType.equals("service_provider")) {
			cRecyclerView.setVisibility(View.GONE);
			sRecyclerView.setVisibility(View.VISIBLE);
			eRecyclerView.setVisibility(View.GONE);
			makeJsonListServiceProOrderArrayRequest();
		}
    return rootView;
      	
	}
	/**
	 * The isShowing guard makes repeated calls harmless.
	 */
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * The error path calls this both in onErrorResponse and again inside handleVolleyError; the
	 * guard turns the second call into a no-op.
	 */
	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}
	/**
	 * Loads the customer's orders with a GET to list_order.php and fills orderCustomerList. The
	 * dialog opens before the request is queued, and both listeners close it.
	 */
	private void makeJsonListCustomerOrderArrayRequest() {
		showpDialog();
		// Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();

        // The id sent to the server is the value stored under "post" in the local user details. It
        // is appended to the query string as it stands.
        String clientID =  user.get("post");
			// making fresh volley request and getting json
			JsonArrayRequest jsonListCustomerOrderArrayRequest = new JsonArrayRequest("https://homesalon.example/json/list_order.php?cust_id="+clientID,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(final JSONArray response) {
							// A null or empty array only closes the dialog. No row is added,
							// default_error is not set, and the adapter is not notified.
							if (response == null || response.length() <= 0) {
								hidepDialog();
								return;
							}
							Log.d(TAG, response.toString());
							hidepDialog();
							for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    // Only elements with a non-null "order_date" become rows.
                                    // Other fields are optional and stay unset when missing or
                                    // null.
                                    if (object.has("order_date") && !object.isNull("order_date") ) {
                                    	ListOrder listOrder = new ListOrder();
                                        if (object.has("order_id") && !object.isNull("order_id")) {
                                        	listOrder.setOrder_id(object.getString("order_id"));
                                        }
                                        if (object.has("ran_Id") && !object.isNull("ran_Id")) {
                                        	listOrder.setRan_Id(object.getString("ran_Id"));
                                        }
                                        if (object.has("order_name") && !object.isNull("order_name")) {
                                        	listOrder.setOrder_name(object.getString("order_name"));
                                             }
                                        // This repeats the outer check, so it always passes here.
                                        // The date is prefixed "Date : " and the time is wrapped
                                        // in parentheses.
                                        if (object.has("order_date") && !object.isNull("order_date"))
                                        	listOrder.setOrder_date("Date : "+object.getString("order_date"));
                                        if (object.has("order_time") && !object.isNull("order_time"))
                                        	listOrder.setOrder_time("("+object.getString("order_time")+")");
                                        if (object.has("final_amount") && !object.isNull("final_amount")) {
                                        	// Amount shown with a rupee sign, so a value of 450
                                        	// displays as "₹ 450".
                                        	listOrder.setFinal_amount("₹ " + object.getString("final_amount"));
                                             }
                                         orderCustomerList.add(listOrder);
                                        } else if (object.has("error") && !object.isNull("error")) {
                                        	// An element without an order date but with an "error"
                                        	// key sets the empty-history message instead of adding
                                        	// a row. An element with neither key is skipped
                                        	// silently.
                                        	default_error.setText("No Any Order Generate");
                                        }

								} catch (JSONException e) {
                                    // A JSONException drops only the current element; the toast
                                    // reports it and the loop goes on to the next index.
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
							}
							// Refreshes the list once, after all elements are processed, rather
							// than once per row.
							cAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
						handleVolleyError(error);
					}
				});
			// add the request object to the queue to be executed
			jsonListCustomerOrderArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Queued after the retry policy above, which gives a 500000 ms (500 s) timeout with
			// zero retries. A stalled server therefore means one long wait with the dialog up,
			// then a TimeoutError.
			AppController.getInstance().addToRequestQueue(jsonListCustomerOrderArrayRequest);
		}

	/**
	 * Loads the expert's orders from list_expert_order.php into orderExpertList. The customer name
	 * comes from "ship_customer_name", the package name is added, and visibility of the mobile
	 * number depends on the order date compared with today.
	 */
	private void makeJsonListExpertOrderArrayRequest() {
		showpDialog();
		// Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();
        String clientID =  user.get("post");
			// making fresh volley request and getting json
			JsonArrayRequest jsonListExpertOrderArrayRequest = new JsonArrayRequest("https://homesalon.example/json/list_expert_order.php?expert_id="+clientID,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(final JSONArray response) {
							if (response == null || response.length() <= 0) {
								hidepDialog();
								return;
							}
							Log.d(TAG, response.toString());
							hidepDialog();
							for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);  
                                   //expert order past date 
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    // Today as text, built from the three formats, with a
                                    // one-digit day such as 5 written as "5". The "yyyy-MM-dd"
                                    // parser still reads the single digit, because numeric parsing
                                    // ignores the pattern width.
                                    String currentDate = ""+yearFormat.format(calendar.getTime())+ "-" +month1Format.format(calendar.getTime())+"-"+day1Format.format(calendar.getTime()); 

                                    if (object.has("order_date") && !object.isNull("order_date")) {
                                    	 String showDate = object.getString("order_date");
                                          // Both dates parse to midnight in the default time zone,
                                          // so before, after and equals compare whole days only.
                                          Date date1 = sdf.parse(currentDate); 
                                         Date date2 = sdf.parse(showDate);
                                         
                                         ListOrder listOrder = new ListOrder();
                                         if (object.has("order_id") && !object.isNull("order_id")) {
                                         	listOrder.setOrder_id(object.getString("order_id"));
                                         }
                                         if (object.has("ran_Id") && !object.isNull("ran_Id")) {
                                         	listOrder.setRan_Id(object.getString("ran_Id"));
                                         }
                                         // For experts, the name shown in the order name slot is
                                         // the shipping customer's name.
                                         if (object.has("ship_customer_name") && !object.isNull("ship_customer_name")) {
                                         	listOrder.setOrder_name(object.getString("ship_customer_name"));
                                              }
                                         if (object.has("order_date") && !object.isNull("order_date"))
                                         	listOrder.setOrder_date("Date : "+object.getString("order_date"));
                                         if (object.has("order_time") && !object.isNull("order_time"))
  
                                         	listOrder.setOrder_time("("+object.getString("order_time")+")");
                                         if (object.has("final_amount") && !object.isNull("final_amount")) {
                                         	listOrder.setFinal_amount("₹ " + object.getString("final_amount"));
                                              }
                                         if (object.has("package_name") && !object.isNull("package_name")) {
                                         	listOrder.setPackage_name("("+object.getString("package_name") + ")");
                                              }
                                          // Today before the order date means an upcoming order,
                                          // so the full number is shown.
                                          if (date1.before(date2)){
                                        	 
                                        	    if (object.has("mobile") && !object.isNull("mobile")) {
                                                	listOrder.setMobile("MO : "+object.getString("mobile"));
                                                     }
                                        }
                                        else if (date1.after(date2)){
                                        	 
                                        	
                                        	    if (object.has("mobile") && !object.isNull("mobile")) {
                                        	    	// Keeps at most the first two characters and appends
                                        	    	// eight asterisks. "12345" becomes "MO :
                                        	    	// 12********", and a one-character value stays whole
                                        	    	// before the asterisks.
                                        	    	String notShow = object.getString("mobile").substring(0, Math.min(2, object.getString("mobile").length()));
                                                	listOrder.setMobile("MO : "+notShow+"********");
                                                     }
                                        	
                                        }
                                        else if (date1.equals(date2)){
                                        	    // An order dated today also shows the full number.
                                        	    if (object.has("mobile") && !object.isNull("mobile")) {
                                          listOrder.setMobile("MO : "+object.getString("mobile"));
                                                     }
                                        }
                                          // The row is added whatever the mobile branch did. A
                                          // missing mobile just leaves that field unset.
                                          orderExpertList.add(listOrder);
                                    } else if (object.has("error") && !object.isNull("error")) {
                                    	default_error.setText("No Any Order Generate");
                                    }

								} catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                } catch (ParseException e) {
									// An order_date the parser cannot read throws before the row
									// is added. That element is dropped, with no toast, and the
									// loop continues.
									e.printStackTrace();
								}
							}
							// One refresh of the expert list after the loop.
							eAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
						handleVolleyError(error);
					}
				});
			// add the request object to the queue to be executed
			jsonListExpertOrderArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Same 500 s single-attempt policy as the customer request.
			AppController.getInstance().addToRequestQueue(jsonListExpertOrderArrayRequest);
		}
	/**
	 * Same flow as the expert request, but it calls list_ser_pro_order.php with the id as "id" and
	 * fills orderServiceProList.
	 */
	private void makeJsonListServiceProOrderArrayRequest() {
		showpDialog();
		// Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();
        String clientID =  user.get("post");

			// making fresh volley request and getting json
			JsonArrayRequest jsonListServiceProOrderArrayRequest = new JsonArrayRequest("https://homesalon.example/json/list_ser_pro_order.php?id="+clientID,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(final JSONArray response) {
							if (response == null || response.length() <= 0) {
								hidepDialog();
								return;
							}
							Log.d(TAG, response.toString());
							hidepDialog();
							for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    //ServiceProvider order past date 
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    // Today's date text, built the same way as in the expert
                                    // request.
                                    String currentDate = ""+yearFormat.format(calendar.getTime())+ "-" +month1Format.format(calendar.getTime())+"-"+day1Format.format(calendar.getTime()); 

                                    if (object.has("order_date") && !object.isNull("order_date")) {
                                    	 String showDate = object.getString("order_date");
                                          Date date1 = sdf.parse(currentDate); 
                                         Date date2 = sdf.parse(showDate);
                                         
                                         ListOrder listOrder = new ListOrder();
                                         if (object.has("order_id") && !object.isNull("order_id")) {
                                         	listOrder.setOrder_id(object.getString("order_id"));
                                         }
                                         if (object.has("ran_Id") && !object.isNull("ran_Id")) {
                                         	listOrder.setRan_Id(object.getString("ran_Id"));
                                         }
                                         if (object.has("ship_customer_name") && !object.isNull("ship_customer_name")) {
                                         	listOrder.setOrder_name(object.getString("ship_customer_name"));
                                              }
                                         if (object.has("order_date") && !object.isNull("order_date"))
                                         	listOrder.setOrder_date("Date : "+object.getString("order_date"));
                                         if (object.has("order_time") && !object.isNull("order_time"))
                                         	listOrder.setOrder_time("("+object.getString("order_time")+")");
                                         if (object.has("final_amount") && !object.isNull("final_amount")) {
                                         	listOrder.setFinal_amount("₹ " + object.getString("final_amount"));
                                              }
                                         if (object.has("package_name") && !object.isNull("package_name")) {
                                         	listOrder.setPackage_name("("+object.getString("package_name") + ")");
                                              }
                                          // Upcoming orders show the full mobile number; orders
                                          // dated today also show it in full through the equals
                                          // branch below.
                                          if (date1.before(date2)){
                                        	 
                                        	    if (object.has("mobile") && !object.isNull("mobile")) {
                                                	listOrder.setMobile("MO : "+object.getString("mobile"));
                                                     }
                                        }
                                        else if (date1.after(date2)){
                                        	 
                                        	
                                        	    if (object.has("mobile") && !object.isNull("mobile")) {
                                        	    	// Past orders mask the number down to its first two
                                        	    	// characters plus eight asterisks.
                                        	    	String notShow = object.getString("mobile").substring(0, Math.min(2, object.getString("mobile").length()));
                                                	listOrder.setMobile("MO : "+notShow+"********");
                                                     }
                                        	
                                        }
                                        else if (date1.equals(date2)){
                                        	    if (object.has("mobile") && !object.isNull("mobile")) {
                                          listOrder.setMobile("MO : "+object.getString("mobile"));
                                                     }
                                        }
                                          // Added to the service-provider list only; the other two
                                          // lists are untouched.
                                          orderServiceProList.add(listOrder);
                                    } else if (object.has("error") && !object.isNull("error")) {
                                    	default_error.setText("No Any Order Generate");
                                    }
                                    
								} catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                } catch (ParseException e) {
									e.printStackTrace();
								}
							}
							// Refreshes the service-provider list after every element has been
							// handled.
							sAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
						handleVolleyError(error);
					}
				});
			// add the request object to the queue to be executed
			jsonListServiceProOrderArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Sent once, with the long timeout and no retries set just above.
			AppController.getInstance().addToRequestQueue(jsonListServiceProOrderArrayRequest);
		}

		/**
		 * Puts a category message in volly_error and makes it visible, or shows a toast for
		 * unrecognised errors. Every branch closes the dialog.
		 */
		private void handleVolleyError(VolleyError error) {
			volly_error.setVisibility(View.VISIBLE);
			// Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it has
			// to be tested before the NetworkError branch to get the timeout message.
			if(error  instanceof TimeoutError || error  instanceof NoConnectionError) {
				volly_error.setText(R.string.error_timeout);
				hidepDialog();
	        } else if(error  instanceof AuthFailureError){
	        	volly_error.setText(R.string.error_auth_failure);
	        	hidepDialog();
	        } else if(error  instanceof ServerError){
	        	// ServerError shows the same string resource as AuthFailureError.
	        	volly_error.setText(R.string.error_auth_failure);
	        	hidepDialog();
	        } else if(error  instanceof NetworkError){
	        	volly_error.setText(R.string.error_network);
	        	hidepDialog();
	        } else if(error  instanceof ParseError) {
	        	volly_error.setText(R.string.error_parser);
	        	hidepDialog();
	        }

			else {
	        	// Any other VolleyError subtype is logged through VolleyLog, and its message is
	        	// shown in a short toast.
	        	VolleyLog.d(TAG, "Error: " + error.getMessage());
				Toast.makeText(
						getActivity(),
						error.getMessage(), Toast.LENGTH_SHORT)
						.show();
				hidepDialog();
			}
		}

		/**
		 * Logging out the user. Sets the login flag to false and
		 * clears the user and cart data from sqlite
		 * */
		private void logoutUser() {
			// Clears the login flag first, then the stored user and cart rows, so the next session
			// check fails even if the login screen is left. This fragment's activity is not
			// finished here.
			session.setLogin(false);
			db.deleteUsers();
			db_cart.deleteAllProducts();
			// Launching the login activity
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
		
}
