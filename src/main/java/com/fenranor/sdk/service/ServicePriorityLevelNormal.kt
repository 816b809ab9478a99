/*
 * Priority values for IService.priority(); ServicePriorityLevelNormal is the default.
 */
package com.fenranor.sdk.service

const val ServicePriorityLevelNormal = 500;

const val ServicePriorityLevelLow = 250;

const val ServicePriorityLevelHigh = 750;
