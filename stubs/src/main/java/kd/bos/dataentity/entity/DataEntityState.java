/*
 * Stand-in for the host platform's entity state: the properties set so far.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {
    final Set<String> changed = new LinkedHashSet<>();

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return changed.stream().map(name -> (IDataEntityProperty) () -> name).collect(Collectors.toList());
    }
}
