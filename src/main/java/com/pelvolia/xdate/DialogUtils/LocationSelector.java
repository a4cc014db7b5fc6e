/*
 * Bottom dialog for picking a country, then a state inside it, then a city inside that state. show
 * seeds the three current nodes, builds one list adapter per level from the application's location
 * manager and opens the dialog. Tapping a level's label toggles that level's list and hides the
 * other two. Picking an item stores it, hides its list, reloads the next level's list and clears
 * the deeper picks. Select passes the three nodes to the ResultHandler once country and state pass
 * the CommonUtil.empty check; cancel only closes.
 */
package com.pelvolia.xdate.DialogUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolia.xdate.Entity.LocationNode;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.ViewHolder;

import java.util.List;

/**
 * @title 地点选择器
 */
public class LocationSelector implements View.OnClickListener {
    /**
     * Receives the picks on Select; city is passed as it stands and may be null after a higher
     * level was changed.
     */
    public interface ResultHandler {
        public void handle(LocationNode countryNode, LocationNode stateNode, LocationNode cityNode);
    }

    private Context context;
    private ResultHandler handler;
    private DialogPlus selectorDialog;
    private TextView tv_select, tv_cancel, countryTextView, stateTextView, cityTextView;
    private ListView countryListView, stateListView, cityListView;
    private LocationAdapter countryAdapter, stateAdapter, cityAdapter;

    /**
     * Current picks: empty nodes at first, replaced by show and by item clicks, and set to null
     * when a higher level changes.
     */
    private LocationNode country = new LocationNode(), state = new LocationNode(), city = new LocationNode();

    public LocationSelector(Context context, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        initDialog();
        initView();
    }

    /**
     * Builds the dialog once; initView reads views from its holder, so this must run first.
     */
    private void initDialog() {
        if (selectorDialog == null) {
            selectorDialog = new DialogPlus.Builder(context)
                    .setCancelable(true)
                    .setContentHolder(new ViewHolder(R.layout.popmenu_location_selector))
                    .setGravity(DialogPlus.Gravity.BOTTOM)
                    .create();
        }
    }

    /**
     * The label and the value view of each level go to the same case in onClick, so tapping either
     * toggles that level's list.
     */
    private void initView() {
        tv_cancel = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_cancle);
        tv_select = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_select);
        countryTextView = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_country_value);
        stateTextView = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_state_value);
        cityTextView = (TextView) selectorDialog.getHolderView().findViewById(R.id.tv_city_value);

        countryListView = (ListView) selectorDialog.getHolderView().findViewById(R.id.tv_country_list);
        stateListView = (ListView) selectorDialog.getHolderView().findViewById(R.id.tv_state_list);
        cityListView = (ListView) selectorDialog.getHolderView().findViewById(R.id.tv_city_list);

        tv_cancel.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        countryTextView.setOnClickListener(this);
        stateTextView.setOnClickListener(this);
        cityTextView.setOnClickListener(this);
        selectorDialog.getHolderView().findViewById(R.id.tv_country).setOnClickListener(this);
        selectorDialog.getHolderView().findViewById(R.id.tv_state).setOnClickListener(this);
        selectorDialog.getHolderView().findViewById(R.id.tv_city).setOnClickListener(this);
    }

    private void initCountryList() {
        // All countries come from the application's location manager; the list is rebuilt on each
        // show.
        countryAdapter = new LocationAdapter(MyApplication.getLocationManager().getAllCountries(false), country);
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                country = (LocationNode) countryAdapter.getItem(position);
                countryTextView.setText(country.name);
                countryListView.setVisibility(View.GONE);
                // The state adapter is reused here, so show must have run before any country is
                // clicked.
                updateStateList(country.id);

                // Cleared after the reload, so a state or city from the previous country is not
                // kept or submitted.
                state = null;
                stateTextView.setText("");
                city = null;
                cityTextView.setText("");
            }
        });
    }

    private void initStateList(String countryId) {
        // States are looked up by the country id passed in, with the same argument shape that
        // updateStateList uses.
        List<LocationNode> stateList = MyApplication.getLocationManager().getAllStateOrCities(countryId, "state", false);
        stateAdapter = new LocationAdapter(stateList, state);
        stateListView.setAdapter(stateAdapter);
        stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                state = (LocationNode) stateAdapter.getItem(position);
                stateTextView.setText(state.name);
                stateListView.setVisibility(View.GONE);
                updateCityList(state.id);

                // A new state invalidates the city, so it is cleared the same way a new country
                // clears both.
                city = null;
                cityTextView.setText("");
            }
        });
    }

    /**
     * Swaps the data of the existing state adapter instead of making a new one, so the click
     * listener set in initStateList keeps working.
     */
    private void updateStateList(String countryId) {
        List<LocationNode> stateList = MyApplication.getLocationManager().getAllStateOrCities(countryId, "state", false);
        stateAdapter.resetValueList(stateList);
    }

    private void initCityList(String stateId) {
        List<LocationNode> cityList = MyApplication.getLocationManager().getAllStateOrCities(stateId, "city", false);
        cityAdapter = new LocationAdapter(cityList, city);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                city = (LocationNode) cityAdapter.getItem(position);
                cityTextView.setText(city.name);
                cityListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as updateStateList, one level down: cities are looked up by state id.
     */
    private void updateCityList(String stateId) {
        List<LocationNode> cityList = MyApplication.getLocationManager().getAllStateOrCities(stateId, "city", false);
        cityAdapter.resetValueList(cityList);
    }

    /**
     * Must be called before any list item is clicked, because it creates the adapters that the
     * update methods reuse; each call rebuilds all three.
     */
    public void show(LocationNode country, LocationNode state, LocationNode city) {
        this.country = country;
        this.state = state;
        this.city = city;
        initCountryList();
        // With no country the lookups use the single-space id, e.g. show(null, null, null) queries
        // states for " " and cities for " ".
        initStateList(country == null ? " " : country.id);
        initCityList(state == null ? " " : state.id);

        selectorDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cancle:
                selectorDialog.dismiss();
                break;
            case R.id.tv_country:
            case R.id.tv_country_value:
                // Toggles only when hidden: GONE becomes VISIBLE, while VISIBLE or INVISIBLE
                // becomes GONE, and the other two lists always close.
                countryListView.setVisibility(countryListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                stateListView.setVisibility(View.GONE);
                cityListView.setVisibility(View.GONE);
                break;
            case R.id.tv_state:
            case R.id.tv_state_value:
                countryListView.setVisibility(View.GONE);
                stateListView.setVisibility(stateListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                cityListView.setVisibility(View.GONE);
                break;
            case R.id.tv_city:
            case R.id.tv_city_value:
                countryListView.setVisibility(View.GONE);
                stateListView.setVisibility(View.GONE);
                cityListView.setVisibility(cityListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv_select:
                // Returning before dismiss keeps the dialog open so the user can finish the
                // choice; city is not checked.
                if (CommonUtil.empty(country) || CommonUtil.empty(state)) {
                    ToastUtil.showShort("Location cannot be empty!");
                    return;
                }
                handler.handle(country, state, city);
                selectorDialog.dismiss();
                break;
        }
    }


    /**
     * Adapter over one level's nodes; item ids are just positions.
     */
    private class LocationAdapter extends BaseAdapter {
        private List<LocationNode> valueList;
        private LocationNode curNode;

        public LocationAdapter(List<LocationNode> valueList, LocationNode curNode) {
            this.valueList = valueList;
            this.curNode = curNode;
        }

        /**
         * Replaces the backing list and redraws, keeping the adapter attached to its ListView.
         */
        public void resetValueList(List<LocationNode> valueList) {
            this.valueList = valueList;
            notifyDataSetChanged();
        }

        public int getCount() {
            return valueList.size();
        }

        public Object getItem(int position) {
            return valueList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the LocationViewHolder stored in the view tag; only the
         * label text is set per row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LocationViewHolder holder = null;
            if (convertView == null) {
                holder = new LocationViewHolder();
                // Inflated with a null parent, so the row is not attached until the ListView adds
                // it.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_location_item, null);
                holder.labelText = (TextView) convertView
                        .findViewById(R.id.location_item_text);

                holder.selectedIcon = convertView.findViewById(R.id.location_item_selected);
                convertView.setTag(holder);
            } else {
                holder = (LocationViewHolder) convertView.getTag();
            }
            LocationNode node = valueList.get(position);
            holder.labelText.setText(node.name);

            return convertView;
        }
    }

    private static class LocationViewHolder {
        TextView labelText;
        View selectedIcon;
    }

}
