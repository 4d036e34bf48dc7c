// Stand-in for au.com.papercloud.pager.SimpleViewPagerIndicator (a small page-indicator view
// library with no known Maven coordinates). Called members only: the layout constructor,
// setViewPager(ViewPager) and notifyDataSetChanged(). It draws one dot per page of the pager:
// teal for the current page, grey for the others.
package au.com.papercloud.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class SimpleViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int pageCount;
    private int currentPage;

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        pageCount = adapter != null ? adapter.getCount() : 0;
        currentPage = viewPager != null ? viewPager.getCurrentItem() : 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = radius * 4;
        float startX = (getWidth() - pageCount * spacing) / 2 + spacing / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? 0xff00796b : 0xffbdbdbd);
            canvas.drawCircle(startX + i * spacing, y, radius, paint);
        }
    }
}
