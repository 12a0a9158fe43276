/*
 * Wraps a string list that starts empty; callers fill it through getPoligons, which returns the
 * same instance each time.
 */
package resto.delivery.services.data;

import com.google.common.collect.Lists;

import java.util.List;

import resto.db.DataClass;

@DataClass
public class DeliveryPoligonList {

    private final List<String> poligons = Lists.newArrayList();

    public List<String> getPoligons() {
        return poligons;
    }
}
