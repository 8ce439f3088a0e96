package com.evbetor.iapp.common.config;

/**
 * The reader's page-turn animations. FlipAnimationDialog reports a choice by ordinal, so the
 * order is part of the contract.
 */
public enum FlipAnimation {
    OVERLAY,
    TRANSLATION,
    TRANSLATION_VERTICAL
}
