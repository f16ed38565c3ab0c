/*
 * Shows the messages stored in the local database in a list, and lets the user scroll through
 * them, delete one with a long press, or move on to writing a new message. onCreate picks the
 * theme and layout from the intent, registers the close receiver that onDestroy unregisters, and
 * loads the messages on a background thread. That thread hands over to the handle Handler with
 * code 2 on success or 1 on failure, and the handler then builds the adapter or shows a "No
 * Messages" toast. The up and down buttons move the selection through the counter x, and
 * removeItemFromList deletes from the database before removing from msgarray.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

/**
 * Lists stored messages. It closes itself when the "com.tordato.cabtreasure.MsgActivity"
 * broadcast arrives.
 */
public class MsgActivity extends BackBaseActivity {
    Button cancle, writemsg;
    ImageView back, scroll_down, scroll_up;
    ListView msglist;
    List<MessageModel> msgarray;
    MessageAdapter msgadapter;
    /**
     * Position used by the scroll buttons; it starts at 1 and is moved by the up and down
     * handlers.
     */
    int x = 1;
    /**
     * Assigned the current instance in onCreate.
     */
    public static Activity msgactivity;
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // commit writes menustatus "3" synchronously, so the value is stored before the
            // activity finishes.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    MsgActivity.this).edit();
            editor.putString("menustatus", "3");
            editor.commit();

            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; each created instance registers once
        // and unregisters here.
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onRestart() {
        // On return to this screen, it finishes when the logout-reject flag is "1" and logout is
        // set; super.onRestart still runs after finish is called.
        if (CommonObjects.getLogoutreject().equals("1") && CommonObjects.logout)
            finish();
        super.onRestart();
    }

    String fDialogMode="check";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and theme depend on the "fname" extra. Any value other than
        // "NotificationDetail", or no value, uses the full-screen layout.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           // A non-null extras bundle without "fname" sets the mode to null, which also selects
           // the full-screen layout; the mode is passed on to WriteMsg later.
           fDialogMode = (String) extras.get("fname");
        }
        // The theme is set before super.onCreate and setContentView so that the window uses it.
        if ("NotificationDetail".equals(fDialogMode)) {
                setTheme(R.style.AlertDialogTheme);
                super.onCreate(savedInstanceState);
				setContentView(R.layout.msgalert);
        }else{
            super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.msgactivity);
        }
        registerReceiver(closeReceiver, new IntentFilter(
                "com.tordato.cabtreasure.MsgActivity"));

        cancle = (Button) findViewById(R.id.btncancle);
        back = (ImageView) findViewById(R.id.magback);
        msglist = (ListView) findViewById(R.id.msglist);
        writemsg = (Button) findViewById(R.id.writemsgbutton);
        scroll_down = (ImageView) findViewById(R.id.down);
        scroll_up = (ImageView) findViewById(R.id.up);


        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView logout = (ImageView) findViewById(R.id.iconpic);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        scroll_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int msglistsize = msglist.getCount();
                // Down stops once x reaches the item count minus 6. Example: 10 items give a limit
                // of 4, so x goes 2, 3, 4 and then stays; with 6 or fewer items the limit is 0 or
                // less and nothing moves.
                int msglistfssize = msglistsize - 6;
                if (x == msglistfssize) {
                } else if (x <= msglistfssize) {
                    x++;
                    msglist.setSelection(x);
                }
            }
        });

        scroll_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Up lowers x once, and in the else branch once more before selecting. Example:
                // from x = 4 it selects 2 and leaves x at 2; from x = 2 it falls to 1, so x
                // becomes 0 and item 0 is selected.
                x--;
                if (x <= 1) {
                    x=0;
                    msglist.setSelection(0);
                } else {
                    msglist.setSelection(--x);
                }
            }
        });
        scroll_up.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long presses jump to the first or last item position of the list.
                msglist.setSelection(0);
                return true;
            }
        });

        scroll_down.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                msglist.setSelection(msglist.getCount() - 1);
                return true;
            }
        });
        msgactivity = this;
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                try {

                    // Messages are read off the main thread; msgarray is written here and read by
                    // the handler only after code 2 arrives.
                    DatabaseHandler db = new DatabaseHandler(MsgActivity.this);
                    msgarray = db.getAllmesages();
                    Message msg = new Message();
                    msg.what = 2;
                    handle.sendMessage(msg);

                } catch (Exception ex) {
                    ex.getStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    handle.sendMessage(msg);
                }
            }
        }.start();
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        writemsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The notification mode is passed to WriteMsg so it keeps the dialog form; this
                // screen then closes.
                if("NotificationDetail".equals(fDialogMode))
                    startActivity(new Intent(MsgActivity.this,
                            WriteMsg.class).putExtra("fname","NotificationDetail"));
                else

                    startActivity(new Intent(MsgActivity.this,
                            WriteMsg.class));
                finish();
            }
        });
        msglist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {

                // This only opens the confirmation dialog, and the deletion happens later if YES
                // is pressed; returning true consumes the long press.
                removeItemFromList(position);

                onResume();
                return true;
            }

        });
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can update the
     * list view.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                try {
                    msgadapter = new MessageAdapter(MsgActivity.this, msgarray);
                    msglist.setAdapter(msgadapter);
                } catch (Exception ex) {
                }
            }
            if (msg.what == 1) {
                Toast.makeText(MsgActivity.this, "No Messages",
                        Toast.LENGTH_SHORT).show();
            }

        }
    };

    protected void removeItemFromList(final int x) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Do you want delete this item?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The item's ID is read before it is removed from msgarray, because removal shifts
                // later items down by one.
                int deletePosition = x;

                DatabaseHandler dbhandle = new DatabaseHandler(MsgActivity.this);
                dbhandle.Delete_Contact(MsgActivity.this.msgarray.get(deletePosition).getID());
                MsgActivity.this.msgarray.remove(deletePosition);
                // Refreshes the list after the item has left msgarray.
                msgadapter.notifyDataSetChanged();
                msgadapter.notifyDataSetInvalidated();


            }
        });
        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

}
