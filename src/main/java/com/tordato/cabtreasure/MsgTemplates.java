/*
 * Lets the user keep a list of message templates stored through DatabaseHandler: add a new one,
 * edit one by tapping its text, and delete one with its row's button after a confirmation dialog.
 * The delmsg field switches the Add button between insert and update mode; tapping a row's text
 * sets it, and a successful update, a successful delete or erasetext clears it. Each change is
 * written to the database first, then reloadlist re-reads the whole list and builds a fresh
 * adapter, so the rows on screen are rebuilt from stored data. Templates are found by their text,
 * which the insert path keeps free of exact duplicates.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MsgTemplates extends Activity {
    final Context context = this;

    ListView lv_msg;
    EditText input;
    ImageView back;
    LinearLayout LyoutBrightness, Msg_templates;
    Button addmsg;
    /**
     * Replaced wholesale by each reloadlist call; the adapter's row handlers read it by position,
     * so they always see the latest loaded list.
     */
    List<String> msglist = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    /**
     * Empty means the next Add inserts a new template; otherwise it holds the text of the template
     * being edited, set when a row's text is tapped.
     */
    String delmsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmsgtemplate);

        lv_msg = (ListView) findViewById(R.id.lv_msg);
        input = (EditText) findViewById(R.id.userInput);
        back = (ImageView) findViewById(R.id.bidback);
        addmsg = (Button) findViewById(R.id.btnadd);
        // Keeps the soft keyboard from opening by itself when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Immediately replaced by the list loaded in reloadlist.
        msglist = new ArrayList<String>();
        reloadlist();

        addmsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed, so " Hi " and "Hi" count as the same template in the checks below.
                String temp = input.getEditableText().toString().trim();

                // Insert mode: no row has been tapped for editing.
                if (delmsg.equals("")) {
                    if (temp.length() != 0) {
                        boolean go = true;
                        // The duplicate check is an exact, case-sensitive comparison, so "hi" and
                        // "Hi" can both be stored.
                        for (int i = 0; i < msglist.size(); i++) {
                            if (msglist.get(i).equals(temp)) {
                                go = false;
                            }
                        }
                        if (go == true) {
                            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                            // The second value is the current count plus one as a string; with 3
                            // templates loaded the new one gets "4".
                            db.addmsgtemplate(temp, String.valueOf(msglist.size() + 1));
                            input.setText(temp);
                        }
                    }
                } else {
                    // An edit is saved when the text is unchanged or matches no other template;
                    // editing "A" to "B" while "B" exists is skipped and delmsg stays set, so the
                    // screen stays in edit mode.
                    if (temp.length() != 0 && (temp.equals(delmsg) || !msglist.contains(temp))) {
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        // Rewrites the stored row whose text equals delmsg to the new text.
                        db.update_addmsgtemplate(temp, delmsg);
                        delmsg = "";
                    }
                }
                // Runs on every press, even when nothing was stored, so the input is cleared and
                // the list refreshed either way.
                reloadlist();
            }
        });

        input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch within 25 px of the inner right edge clears the text; with width 400
                    // and right padding 20, any x above 355 clears it.
                    if (event.getX() + 25 > v.getWidth() - v.getPaddingRight()) {
                        ((EditText) v).setText("");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() + 25 > v.getWidth() - v.getPaddingRight()) {
                        ((EditText) v).setText("");
                    }
                }
                // Returning false lets the EditText still handle the touch normally (cursor,
                // focus).
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Row clicks do nothing; editing is started by the listener on each row's text view
        // instead.
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            } });
    }

    /**
     * Clears the input, reloads every template from the database and binds a new adapter,
     * discarding the old one.
     */
    public void reloadlist() {
        input.setText("");

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        msglist = db.getmsglist();

        // The adapter is built over the same list object that getView and the handlers index by
        // position.
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.preloadrow, R.id.list_content, msglist) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.list_content);
                Button del_btn = (Button) view.findViewById(R.id.btn_del);
                // Shown on every row, since each template can be deleted.
                del_btn.setVisibility(View.VISIBLE);
                textView.setText(msglist.get(position));
                del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MsgTemplates.this);
                        alertDialogBuilder.setTitle("Are You Sure? You want to Delete This Message");
                        alertDialogBuilder
                                .setMessage("Click yes to Delete!")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                                        // Deletes by the row's text; the returned count must be
                                        // non-zero before the toast and reload run.
                                        long n = db.Delete_addmsgtemplate(msglist.get(position));
                                        if (n != 0) {
                                            // Leaves edit mode, in case the deleted template was
                                            // the one loaded into the input.
                                            delmsg = "";
                                            // Reads the text before reloadlist below replaces
                                            // msglist.
                                            Toast.makeText(getApplicationContext(), msglist.get(position) + "\n has been delete", Toast.LENGTH_LONG).show();
                                            reloadlist();
                                        }
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

                // tapping a message loads it into the input for editing
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        input.setText(msglist.get(position));
                        // Stores the text, which is unique among templates and by which they are
                        // updated and deleted.
                        delmsg = msglist.get(position);
                    }
                });
                return view;
            } };
        lv_msg.setAdapter(adapter);
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; empties the input and returns the
     * Add button to insert mode.
     */
    public void erasetext(View v) {
        input.setText("");
        input.setHint("Write Text");
        delmsg = "";
    }

}
