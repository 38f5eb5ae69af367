package com.dradalor.sharedutils;

import com.dradalor.sharedutils.interfaces.Generator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Nonce generator that produces increasing numeric values
 */
public class NonceGenerator implements Generator<Integer> {

    // only allow 1 instance
    private static final NonceGenerator INSTANCE = new NonceGenerator();

    // internal counter that can overflow when exceeds the int size
    private AtomicInteger mNonce;

    /**
     * @return the instance of {@link NonceGenerator}
     */
    public static NonceGenerator getInstance() {
        // Eagerly created, so every caller shares one counter.
        return INSTANCE;
    }

    private NonceGenerator() {
        mNonce = new AtomicInteger(0);
    }

    /**
     * @return the generated nonce
     */
    @Override
    public Integer generate() {
        // Starts at 1. After Integer.MAX_VALUE it wraps to Integer.MIN_VALUE, so values are
        // increasing only until then.
        return mNonce.incrementAndGet();
    }
}
