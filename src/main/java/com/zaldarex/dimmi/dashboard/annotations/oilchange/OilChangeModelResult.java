package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import android.util.Pair;

import com.zaldarex.dimmi.model.instance.MileageModel;

import java.util.List;
import java.util.Map;

/**
 * first holds the oil changes and second maps mileage ids to mileage records, so both come back
 * from the DAO in one callback.
 */
public class OilChangeModelResult extends Pair<List<OilChangeModel>, Map<Integer, MileageModel>> {

        /**
         * Constructor for a Pair.
         *
         * @param first  the first object in the Pair
         * @param second the second object in the pair
         */
        public OilChangeModelResult(List<OilChangeModel> first, Map<Integer, MileageModel> second) {
                super(first, second);
        }

}
