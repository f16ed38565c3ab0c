// Stand-in for the StandOut floating-window library (package standout, not served by any
// registry here): one floating window, the body the app fills plus, with
// FLAG_DECORATION_SYSTEM, a title bar with a close button.
package standout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Window extends FrameLayout {

    final FrameLayout body;

    Window(final StandOutWindow service, final int id) {
        super(service);
        body = new FrameLayout(service);
        if ((service.getFlags(id) & StandOutFlags.FLAG_DECORATION_SYSTEM) == 0) {
            addView(body);
            return;
        }
        LinearLayout titleBar = new LinearLayout(service);
        TextView title = new TextView(service);
        title.setText(service.getAppName());
        title.setCompoundDrawablesWithIntrinsicBounds(service.getAppIcon(), 0, 0, 0);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton close = new ImageButton(service);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.close(id);
            }
        });
        titleBar.addView(close);
        LinearLayout frame = new LinearLayout(service);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(titleBar);
        frame.addView(body);
        addView(frame);
    }
}
