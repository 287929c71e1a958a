/*
 * Reads tutorials.json from the assets, turns each entry into a GetSet in the static inform list
 * and adds its title to a separate list, then shows the titles in a ListView. A tap starts Detail
 * with the row position. That position matches the index in inform, because both lists are filled
 * in the same order.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import pelnetia.learntodrawtattoo.utilities.GetSet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class Home extends AppCompatActivity {
    /**
     * Cleared at each onCreate, so recreating the activity does not add the tutorials a second
     * time.
     */
    public static ArrayList<GetSet> inform = new ArrayList<GetSet>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> titles = new ArrayList<String>();
        inform.clear();
        try {
            InputStream in = getAssets().open("tutorials.json");
            // The "\\A" delimiter makes the Scanner return the whole stream as one token, and an
            // empty file makes next() throw, which the catch below handles.
            JSONArray tutorials = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            for (int i = 0; i < tutorials.length(); i++) {
                JSONObject tutorial = tutorials.getJSONObject(i);
                // Each entry needs title, main_img and a step_imgs array, and a missing key throws
                // and ends the loop.
                JSONArray steps = tutorial.getJSONArray("step_imgs");
                String[] step_imgs = new String[steps.length()];
                for (int j = 0; j < step_imgs.length; j++) {
                    step_imgs[j] = steps.getString(j);
                }
                inform.add(new GetSet(tutorial.getString("title"), tutorial.getString("main_img"), step_imgs));
                titles.add(tutorial.getString("title"));
            }
        } catch (Exception e) {
            // Errors are only logged, so the list shows the tutorials read before the failure,
            // possibly none.
            e.printStackTrace();
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Home.this, Detail.class);
                intent.putExtra("EXTRA_position", position);
                startActivity(intent);
            }
        });
        setContentView(list);
    }
}
