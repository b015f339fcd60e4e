/*
 * Declares an empty class with no fields or behavior of its own.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice.module

class CustomerServiceTipsModule
