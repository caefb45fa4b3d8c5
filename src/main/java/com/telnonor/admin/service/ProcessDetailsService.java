/*
 * Empty Spring service bean with no members, picked up by the component scan.
 */
package com.telnonor.admin.service;

import org.springframework.stereotype.Service;

@Service
public class ProcessDetailsService {
}
