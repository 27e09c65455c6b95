package com.caltabex.pharmatool.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.products.fragments.ProductPagerAdapter;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.views.slidingtabs.SlidingTabLayout;

import java.util.List;

/**
 * The product catalogue outside a call: the active products on the side and, for the chosen
 * product, its tabs (details, images, specialities, presentations, dosage, sample, competition).
 */
public class OutsideProductsActivity extends BaseActivity {

    private List<Product> products;
    private ViewPager vpProduct;
    private SlidingTabLayout slidingTabs;

    /**
     * The pager adapter names its pages after the pager id and position, so the pages of the
     * previous product are removed first; otherwise they would be reused for the new product.
     */
    private void removeProductPages() {
        PagerAdapter old = vpProduct.getAdapter();
        if (old == null)
            return;
        vpProduct.setAdapter(null);
        FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < old.getCount(); i++) {
            Fragment page = fm.findFragmentByTag("android:switcher:" + vpProduct.getId() + ":" + i);
            if (page != null)
                ft.remove(page);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private void showProduct(Product product) {
        removeProductPages();
        ProductPagerAdapter adapter = new ProductPagerAdapter(getFragmentManager(), this, product, false, null);
        // Every page is kept alive: a page loads its list when it becomes visible while resumed,
        // so a tab tapped directly must already be resumed.
        vpProduct.setOffscreenPageLimit(adapter.getCount());
        vpProduct.setAdapter(adapter);
        slidingTabs.setViewPager(vpProduct);
        ControlUtil.stretchSlidingTabs(slidingTabs);
        vpProduct.setVisibility(View.VISIBLE);
        slidingTabs.setVisibility(View.VISIBLE);
        setTitle(product.ProductName);
    }

    private void initProductList() {
        products = ProductDAL.getAllProducts();
        ListView lvProducts = (ListView) findViewById(R.id.lvProducts);
        lvProducts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvProducts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, products));
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProduct(products.get(position));
            }
        });
        findViewById(R.id.tvNoProducts).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        if (!products.isEmpty()) {
            lvProducts.setItemChecked(0, true);
            showProduct(products.get(0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_products);
        vpProduct = (ViewPager) findViewById(R.id.vpProduct);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        initProductList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer, menu);
        return true;
    }
}
