/*
 * Declares CustomerServiceTipsModule, a class with no members.
 */
package com.cylelor.dafang.biz.customer.customerservice.module

class CustomerServiceTipsModule
