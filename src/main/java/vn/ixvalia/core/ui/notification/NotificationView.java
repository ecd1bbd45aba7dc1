/*
 * A card view for one notification, shown by NotificationService in an overlay window. init
 * inflates the layout and fills in title, content and the current time. In landscape it shifts the
 * card into the right half. It also attaches a swipe listener whose dismissal calls removeView,
 * which detaches this view from the WindowManager itself. stampToTime formats a millisecond
 * timestamp, giving only hours and minutes for the current day.
 */
package vn.ixvalia.core.ui.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.Calendar;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.MCNotification;
import vn.ixvalia.core.swipedismiss.SwipeDismissTouchListener;
import vn.ixvalia.core.util.ScreenHelper;

public class NotificationView extends RelativeLayout {

    Context context = null;

    MCNotification mNotification;
    TextView tvContent;
    TextView tvTime;
    TextView tvTitle;

    ImageView ivIcon;

    ImageView ivClear;

    RelativeLayout rlMain;
    GestureDetector gestureDetector;


    public NotificationView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * init reads mNotification, so it has to be assigned before init runs, as this constructor
     * does.
     */
    public NotificationView(Context context, MCNotification mNotification) {
        super(context);
        this.mNotification = mNotification;
        this.context = context;
        init();
    }

    private void init() {
        // Inflates notify_view with this view as root, so the findViewById calls below search
        // inside it.
        inflate(context, R.layout.notify_view, this);

        rlMain = (RelativeLayout) findViewById(R.id.rl_main);

        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        // A view built without a notification (from XML, or with only a context) stays blank.
        if (mNotification != null) {
            tvContent.setText(mNotification.getContent());
            Log.i("", "game s content la: " + mNotification.getContent());
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(mNotification.getGame());
            Log.i("", "game s view la: " + mNotification.getGame());
        }
        // The time shown is when the view is built, not the notification's own timestamp.
        String time = getTime();
        tvTime.setText(time);

        //View処理調整
        RelativeLayout.LayoutParams rlLayOutParam = (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
        //回転時も対応し、幅とかを設定
        ScreenHelper.orientation(context);
        //Landscape場合
        if (ScreenHelper.orientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            // Left margin of half the screen width and top margin 100: a 1920-pixel-wide screen
            // gives a 960 margin, placing the card in the right half.
            rlLayOutParam.setMargins(ScreenHelper.getScreenWidth(context) / 2, 100, 0, 0);
        }
        rlMain.setLayoutParams(rlLayOutParam);

        RelativeLayout rlNotification = (RelativeLayout) findViewById(R.id.rl_notify);


        // Setting a click listener makes rlMain clickable, so taps on the card are handled there.
        rlMain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        // Swiping the notification away removes it from the window
        rlMain.setOnTouchListener(new SwipeDismissTouchListener(
                rlMain,
                null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    // Returning true lets the card always be dismissed by swiping.
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        Log.i("", "test onDismiss");
                        // Detaches the whole overlay window, not just the card.
                        removeView();
                    }
                }));

    }


    /**
     * Formats the current moment as "dd/MM/yyyy  HH:mm" with two spaces. Calendar.MONTH is
     * zero-based, so 5 becomes "06", and day 3 at 9:05 gives "03" and "09:05".
     */
    private String getTime() {
        Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(currentTimeStamp);
        int year = cal1.get(Calendar.YEAR);


        String month = Integer.toString(cal1.get(Calendar.MONTH) + 1);
        String day = Integer.toString(cal1.get(Calendar.DAY_OF_MONTH));
        String hour = Integer.toString(cal1.get(Calendar.HOUR_OF_DAY));
        String minute = Integer.toString(cal1.get(Calendar.MINUTE));


        // Padding is applied only to one-digit values, so each field ends up exactly two
        // characters.
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        String time = hour + ":" + minute;

        time = day + "/" + month + "/" + year + "  " + time;
        return time;
    }

    /**
     * Uses the constructor's context; the exception is ignored if the view is not attached, for
     * example when the service already removed it.
     */
    public void removeView() {
        Log.i("", "cmnr remove: 1");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeView(this);
        } catch (Exception e) {

        }
    }


    /**
     * Formats a millisecond timestamp: within the current day it returns "H:m" unpadded, so 9:05
     * becomes "9:5"; otherwise it returns "d/M/yyyy".
     */
    private String stampToTime(long timeStamp) {
        Timestamp yourTimeStamp = new Timestamp(timeStamp);
        Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(yourTimeStamp);
        cal2.setTime(currentTimeStamp);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH) + 1;
        int day = cal1.get(Calendar.DAY_OF_MONTH);
        int hour = cal1.get(Calendar.HOUR_OF_DAY);
        int minute = cal1.get(Calendar.MINUTE);


        boolean sameYear = (year == cal2.get(Calendar.YEAR));
        // Same day needs both the same year and the same day of year, so day 200 of two different
        // years does not match.
        boolean sameDay = sameYear && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));

        Log.i("", "year la:1###1###6###6###" + cal1.get(Calendar.DAY_OF_YEAR) + "###" + cal2.get(Calendar.DAY_OF_YEAR));
        String time = hour + ":" + minute;
        if (!sameDay) {
            time = day + "/" + month + "/" + year;
            Log.i("", "not same year:" + time);

        }
        return time;
    }
}
