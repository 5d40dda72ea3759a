/*
 * Gives out one instance for each repository interface, built from a static table that maps
 * interfaces to implementation classes. The table starts with LoginRepository, and addExtraMap can
 * add or replace entries. Each implementation is created on its first get through its no-argument
 * constructor and cached after that.
 */
package com.selsarix.miitee.repository;

import com.selsarix.miitee.repository.service.LoginRepository;
import com.selsarix.miitee.repository.service.impl.LoginRepositoryImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 建立service和repository管理工厂
 */
public class Repository {

    /**
     * Cached instances are keyed by the interface's simple name, not by its Class object.
     */
    private static final Map<String, Object> cache = new HashMap<>();
    private static final Map<Class, Class> interfaceMap = new HashMap<>();

    static {
        interfaceMap.put(LoginRepository.class, LoginRepositoryImpl.class);
    }

    /**
     * 额外的接口与实现映射
     *
     * @param map map
     */
    public static void addExtraMap(Map<Class, Class> map) {
        if (map == null) {
            return;
        }
        // A remapped interface that get has already cached keeps its old instance.
        interfaceMap.putAll(map);
    }

    /**
     * 获取repository
     *
     * @param interfaceClass class
     * @param <T>            repository的interface
     * @return interface的实现（单例返回）
     */
    public static <T> T get(Class<T> interfaceClass) {
        if (!interfaceClass.isInterface()) {
            throw new IllegalArgumentException("only accept interface: " + interfaceClass);
        }
        // Holding the lock across the check, the creation and the put means concurrent first calls
        // create only one instance.
        synchronized (cache) {
            try {
                final String key = interfaceClass.getSimpleName();
                if (!cache.containsKey(key)) {
                    final Class implClass = interfaceMap.get(interfaceClass);
                    // An interface with no mapping leaves implClass null and throws
                    // NullPointerException here. A missing or inaccessible constructor is rethrown
                    // below as a RuntimeException.
                    final Object newInstance = implClass.newInstance();
                    cache.put(key, newInstance);
                    return ((T) newInstance);
                } else {
                    return (T) cache.get(key);
                }
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + interfaceClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + interfaceClass, e);
            }
        }
    }
}
