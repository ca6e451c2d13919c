/*
 * Lists the items of one candy category with the most-selected first and passes taps on them to
 * the host. setData must supply the purchase and the category before the view is created, and both
 * listeners must be set before the user taps, since they are called without null checks. Adding an
 * item hands it to IGoTo.onGoToPreference; deleting clears its selection, redraws the list and
 * reports the item through IUpdateData; back returns the purchase with the whole item list.
 */
package com.lanmerix.cine.fragments.candy;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.candy.category.ItemAdapterCategory;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryFragment extends Fragment implements OnBackPressedListener,
        ItemAdapterCategory.IonTouchItem {
    private ArrayList<Item> listItems;
    private Compra sell;
    private Context context;

    private RecyclerView rvItems;

    private IGoTo listenerIGoTo;
    private IUpdateData listenerUpdateItem;

    public void setListenerGoTo(IGoTo listenerIGoTo) {
        this.listenerIGoTo = listenerIGoTo;
    }

    public void setListenerUpdateItem(IUpdateData listenerUpdateItem) {
        this.listenerUpdateItem = listenerUpdateItem;
    }

    public void setData(Compra sell, Category category) {
        this.sell = sell;
        this.listItems = category.getItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        if (ApplicationData.getThemeDark(context))
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.DarkTheme)).inflate(R.layout.fragment_category, container, false);
        else
            return inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.LightTheme)).inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        rvItems = getView().findViewById(R.id.rvItems);

        setupView();
    }

    private void setupView() {
        // Las ordenamos por cantidad
        Collections.sort(listItems, new Comparator<Item>() {
            @Override
            public int compare(Item s1, Item s2) {
                return Integer.compare(s1.getQuantitySelect(), s2.getQuantitySelect());
            }
        });
        Collections.reverse(listItems);
        // Configurar RecycleView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvItems.setLayoutManager(layoutManager);
        itemAdapterCategory = new ItemAdapterCategory(listItems, this);
        rvItems.setAdapter(itemAdapterCategory);
        rvItems.setOnFlingListener(null);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, R.drawable.divider);
        rvItems.addItemDecoration(dividerItemDecoration);
    }

    private ItemAdapterCategory itemAdapterCategory;

    @Override
    public void onClickAdd(Item item) {
        listenerIGoTo.onGoToPreference(sell, item, CategoryFragment.this);
    }

    @Override
    public void onClickDelete(Item item) {
        // The item is cleared in place (quantity 0, no selected products, resetData), the list is
        // redrawn, and then the host is told which item changed.
        updateItem(clearPreferenceItem(item));
        listenerUpdateItem.onUpdateItem(item);
    }

    private Item clearPreferenceItem(Item item) {
        item.setQuantitySelect(0);
        item.setProductsSelect(null);
        item.resetData();
        return item;
    }

    /**
     * Metodo utilizado cuando se eliminan las preferencias y se actualizan los item en la lista
     *
     * @param newItem Item
     */
    private void updateItem(Item newItem) {
        int position = 0;
        for (Item item : this.listItems) {
            if (item != null && newItem != null && (item.getProductsSelect() != null)) {
                position = Long.compare(item.getId(), newItem.getId());
            }
        }
        // The whole adapter is refreshed, so the cleared item's row shows its reset state.
        itemAdapterCategory.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back passes the full item list with its current selections, so the host can return to
        // the candy screen.
        listenerIGoTo.onReturnCandyFragment(sell, listItems);
    }

    public interface IUpdateData {
        void onUpdateItem(Item newItem);
    }

    /**
     * Navigation callbacks: one opens the preference screen for a single item and passes this
     * fragment along, the other returns to the candy screen with the purchase and items.
     */
    public interface IGoTo {
        void onGoToPreference(Compra sell, Item item, Fragment newFragment);

        void onReturnCandyFragment(Compra sell, ArrayList<Item> listItem);
    }

    // Fin de la clase CategoryFragment
}
