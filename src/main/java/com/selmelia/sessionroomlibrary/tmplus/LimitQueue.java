/*
 * A LinkedList that trims itself from the head. After each insertion method, if the size exceeds
 * limit, releaseSize elements are polled from the front.
 */
package com.selmelia.sessionroomlibrary.tmplus;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.LinkedList;

public class LimitQueue<E> extends LinkedList<E> {
    private int limit; // 队列长度
    private int releaseSize;//当大于容器长度时，释放的数量。类似Windows内存不足时释放内存后腾出的内存空间剩余比例。
    private final Object obj = new Object();

    public LimitQueue(int limit, int releaseSize) {
        if (limit <= 0) {//如果设置的长度不合法，则默认为10
            this.limit = 10;
        } else {
            this.limit = limit;
        }

        if (releaseSize > 0 && releaseSize < limit) {//释放长度不能大于容器长度，否则没意义
            this.releaseSize = releaseSize;
        } else {
            this.releaseSize = limit / 2;//默认为超过长度一半时，删除对半的数据
        }
    }

    private void removeLimit() {
        // The check runs once per call: with limit 400 and releaseSize 250, a list of 400 that
        // gains one element drops to 151.
        if (size() > limit) {
            int size = releaseSize;
            synchronized (obj) {
                for (int i = 0; i < size; i++) {
                    // poll returns null on an empty list, so extra polls do nothing.
                    poll();
                }
            }
        }
    }

    @Override
    public boolean offer(E e) {
        // The LinkedList method runs first and trimming follows, so the returned flag reports the
        // insertion even if the new element is then polled away.
        boolean flg = super.offer(e);
        removeLimit();
        return flg;
    }

    @Override
    public boolean add(E e) {
        boolean flg = super.add(e);
        removeLimit();
        return flg;
    }

    @Override
    public void add(int location, E object) {
        super.add(location, object);
        removeLimit();
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> c) {
        boolean flg = super.addAll(c);
        removeLimit();
        return flg;
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        boolean flg = super.containsAll(c);
        removeLimit();
        return flg;
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> collection) {
        boolean flg = super.addAll(location, collection);
        removeLimit();
        return flg;
    }
}
