/*
 * Reads the shared filter table to build the strip's items and to match a table id to the camera's
 * filter type by its position in the table.
 */
package unnamed;

import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * The filter strip's items, from the filter table.
 */
public class FilterDataProvider {

    public static List<FilterItem> getFilterItems() {
        List<FilterItem> items = new ArrayList<FilterItem>();
        for (FilterInfo info : FilterInfoManager.getInstance().getFilterInfos()) {
            // One item per table entry, in table order, keeping the entry's id and name.
            items.add(new FilterItem(info.id, info.name));
        }
        return items;
    }

    /**
     * The camera's filter type for a table id: the types follow the table after the original,
     * which has none.
     */
    public static GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE getFilterType(int id) {
        List<FilterInfo> infos = FilterInfoManager.getInstance().getFilterInfos();
        // Starts at 1, so the first entry never matches and its id gives null, as does an unknown
        // id. With the table [original, A, B], B's id yields values()[1]. The table may hold at
        // most one entry more than the type has values, or the index throws.
        for (int i = 1; i < infos.size(); i++) {
            if (infos.get(i).id == id) {
                return GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.values()[i - 1];
            }
        }
        return null;
    }
}
