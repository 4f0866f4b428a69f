/*
 * Shows the locally saved news items as a column of buttons. Each time the fragment starts,
 * savedNewsObj rebuilds the list from the JSON strings returned by
 * offlineDbManager.selectSavedItems. Each button's tag carries a small JSON string with the item's
 * id and refId, and newsButtonListen passes that tag to NewsDetail as idAndRefJob.
 */
package com.valdetra.cardAfrik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class News extends Fragment {
    LinearLayout linear;

    public News() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so getView already returns the inflated layout that
        // holds newsListId.
        linear = getView().findViewById(R.id.newsListId);

        savedNewsObj();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void savedNewsObj(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        try {
            // rebuild the list instead of appending to the buttons already shown
            linear.removeAllViews();
            String headline;
            List<String> ListOfobjs;
            offlineDbManager dbm = new offlineDbManager(getActivity(),null,null,1);
            ListOfobjs = dbm.selectSavedItems();


            newsButtonListen  newsButtonListen;
            newsButtonListen = new newsButtonListen();




            // Each saved entry must be a JSON object with id, refId and headline. A missing key or
            // a malformed entry throws, which ends the loop and leaves only the buttons added
            // before it.
            for(String tic : ListOfobjs) {
                JSONObject obj = new JSONObject(tic);

                String id = obj.getString("id");
                String refId = obj.getString("refId");
                System.out.println("savedNewsObj got to 1");
                headline = obj.getString("headline");
                System.out.println("savedNewsObj got to 2:  " + headline);





                System.out.println("savedNewsObj got to 3 " + headline);
                // The tag is built by joining strings; for example, id 7 and refId 12 give
                // {"id":"7","refId":"12"}, which is the string NewsDetail receives.
                String header = "{\"id\":\""+id+"\",";
                String second = "\"refId\":\""+refId+"\"}";
                header = header + second;


                Button btnTag = new Button(getActivity());
                btnTag.setTag(header);


                // The headline is URL-decoded as UTF-8 before display; for example, Big+win%21
                // shows as Big win!.
                btnTag.setText(URLDecoder.decode(headline, "UTF-8"));

                btnTag.setGravity(Gravity.LEFT);
                btnTag.setGravity(Gravity.CENTER_VERTICAL);
                btnTag.setPadding(50,10,0,10);
                btnTag.setTextColor(Color.parseColor("#404040"));
                btnTag.setBackgroundResource(R.drawable.newslister);
                btnTag.setLayoutParams(params);
                btnTag.setOnClickListener(newsButtonListen);



                linear.addView(btnTag);
                System.out.println("header:"+header);
            }





        }
        catch (Exception e){
            System.out.println("savedNewsObj 9: " + e);

        }


    }

    /**
     * Deletes the saved item named by the clicked view's tag, expecting the same id and refId
     * string the list buttons carry. It then rebuilds the list so the removed button disappears.
     */
    public void delClicked(View v){

        String header = v.getTag().toString();


        //send query to the database
        offlineDbManager dbm = new offlineDbManager(getActivity(),null,null,1);

            dbm.deleteFromMessagesId(header);
            savedNewsObj();
            Toast.makeText(getActivity(), "Deleted" , Toast.LENGTH_LONG).show();

    }

    /**
     * One shared instance handles every button; it reads the clicked view's tag rather than
     * keeping any state for each item.
     */
    public class newsButtonListen implements View.OnClickListener {



        public void onClick(View v) {
            String idAndRef = (String) v.getTag();

            Intent i = new Intent(getActivity(),NewsDetail.class);
            i.putExtra("idAndRefJob", idAndRef);
            startActivity(i);


        }
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
