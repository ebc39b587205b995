package com.brinedor.keyboard.emoji.ui;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Values are held softly in keyToRef; the inherited HashMap storage stays empty, so only put, get,
 * containsKey and clearAll see entries.
 */
public class SoftValueMap<K, V> extends HashMap<K, V> {

    private HashMap<K, SoftValue<K, V>> keyToRef;

    private ReferenceQueue<V> refQueue;

    public SoftValueMap() {

        keyToRef = new HashMap<>();
        refQueue = new ReferenceQueue<>();
    }



    /**
     * Always returns null, not the previous value.
     */
    @Override
    public V put(K key, V value) {
        SoftValue<K,V> ref=new SoftValue<K, V>(key, value, refQueue);
        keyToRef.put(key, ref);
        return null;
    }

    @Override
    public V get(Object key) {
        expungeStaleEntries();
        V result = null;
        SoftValue<K,V> ref = keyToRef.get(key);
        if (ref != null) {
            result = ref.get();
        }
        return result;
    }

    /**
     * A reclaimed value counts as absent.
     */
    @Override
    public boolean containsKey(Object key) {
        return  get(key) != null;

    }


    /**
     * Drops keys whose values the collector has cleared and queued, unless the key has been put
     * again since.
     */
    private void expungeStaleEntries() {
        SoftValue sv;
        while ((sv = (SoftValue) refQueue.poll()) != null) {
            if (keyToRef.get(sv.key) == sv) keyToRef.remove(sv.key); // we can access private data!
        }
    }

    /**
     * Cleared references are not queued, so keyToRef is emptied directly.
     */
    public void clearAll() {

        for(Map.Entry<K,SoftValue<K,V>> entry : keyToRef.entrySet()) {

            entry.getValue().clear();

        }


        keyToRef.clear();

    }

    private class SoftValue<K,V> extends SoftReference<V> {
        private Object key;

        // did you know that an outer class can access private data
        // of an inner class?
        public SoftValue(K key, V v, ReferenceQueue<? super V> rq) {
            super(v, rq);
            this.key = key;
        }
    }
}
