/*
 * A base row that shows a notification icon with a count badge. Each constructor inflates the
 * shared widget_notification layout into the view, looks up the icon and badge views, and then
 * calls the subclass's setIcon, so subclasses can rely on iconView and badgeView being set. An
 * optional executor set through setExecutorService is kept for the subclasses' tasks.
 */
package org.mivaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.ImageUtils;

abstract public class NotificationView extends RelativeLayout {

    protected View iconView;
    protected TextView badgeView;
    protected ExecutorService executor;

    public NotificationView(Context context) {
        super(context);
        initView(context);
    }
    
    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public NotificationView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_notification, this, true);
        iconView = findViewById(R.id.notification_icon);
        badgeView = (TextView)findViewById(R.id.notification_badge);
        
        // Called last, after the lookups, because setIcon implementations use iconView; it runs
        // inside the superclass constructor, before any subclass field initializers.
        setIcon();
    }

    abstract public void setIcon();

    public final void tintBadge() {
        ImageUtils.setViewBackgroundColor(badgeView, 0xFF000000);
    }

    public void setExecutorService(ExecutorService executor) {
        this.executor = executor;
    }
}
