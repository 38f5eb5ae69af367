/*
 * Groups PEM items under JSON keys csr, leaf, chain, signed_by_roobk and signed_by_loobk, plus a
 * subject. With no declared constructor, the default no-arg one creates it empty. Every setter
 * returns this so calls chain. Getter names differ from their setters, e.g. setLeaf pairs with
 * getLeafPem.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CertificateModel {
    @JsonProperty("signed_by_roobk")
    private PemModel mSignedByROOBK;
    @JsonProperty("signed_by_loobk")
    private PemModel mSignedByLOOBK;
    @JsonProperty("chain")
    private PemModel mChainPem;
    @JsonProperty("csr")
    private PemModel mCSR;
    @JsonProperty("leaf")
    private PemModel mLeaf;
    @JsonProperty("subject")
    private PemSubjectModel mSubject;

    /**
     * Example: new CertificateModel().setCSR(csr).setSubject(subject) yields one object holding
     * both, with the other fields still null.
     */
    public CertificateModel setCSR(PemModel CSR) {
        this.mCSR = CSR;
        return this;
    }

    public CertificateModel setLeaf(PemModel pemModel) {
        this.mLeaf = pemModel;
        return this;
    }

    public CertificateModel setSignedByLOOBK(PemModel pemModel) {
        this.mSignedByLOOBK = pemModel;
        return this;
    }

    public CertificateModel setSignedByROOBK(PemModel pemModel) {
        this.mSignedByROOBK = pemModel;
        return this;
    }

    public CertificateModel setChainPem(PemModel pemModel) {
        this.mChainPem = pemModel;
        return this;
    }

    public CertificateModel setSubject(PemSubjectModel subject) {
        this.mSubject = subject;
        return this;
    }

    public PemModel getChainPem() {
        return mChainPem;
    }

    public PemSubjectModel getSubject() {
        return mSubject;
    }

    /**
     * Returns the value stored by setLeaf, bound to JSON key leaf.
     */
    public PemModel getLeafPem() {
        return mLeaf;
    }

    public PemModel getCSR() {
        return mCSR;
    }

    /**
     * Returns the value stored by setSignedByLOOBK, despite the different letter case of the name.
     */
    public PemModel getSignedByLoobKPem() {
        return mSignedByLOOBK;
    }

    /**
     * Returns the value stored by setSignedByROOBK.
     */
    public PemModel getSignedByRoobKPem() {
        return mSignedByROOBK;
    }
}
