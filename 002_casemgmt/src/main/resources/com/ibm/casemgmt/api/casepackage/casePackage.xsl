<?xml version="1.0" encoding="UTF-8"?>
<!-- The case package stylesheet for CasePDFGenerator: XML form of the case information sections (the JSON of
     CaseInfoPackage, one element per key, a list's members as <item>) to XSL-FO.
     <casePackage>
       <item> a section: <sectionTitle/>, <sectionElements> with one <item> per row (its children are the columns),
              and <subsections> with one <item> per nested section </item>
     </casePackage> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:param name="versionParam"/>

	<xsl:template match="/casePackage">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-height="21cm" page-width="29.7cm" margin="1.5cm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="8pt">
					<fo:block font-size="16pt" font-weight="bold" space-after="5mm">Case information package</fo:block>
					<xsl:apply-templates select="item"/>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>

	<xsl:template match="item">
		<fo:block font-size="12pt" font-weight="bold" space-before="4mm" space-after="2mm" keep-with-next="always">
			<xsl:value-of select="sectionTitle"/>
		</fo:block>
		<xsl:if test="sectionElements/item">
			<fo:table table-layout="fixed" width="100%" border-collapse="collapse" space-after="3mm">
				<xsl:for-each select="sectionElements/item[1]/*">
					<fo:table-column column-width="proportional-column-width(1)"/>
				</xsl:for-each>
				<fo:table-header>
					<fo:table-row font-weight="bold" background-color="#DDDDDD">
						<xsl:for-each select="sectionElements/item[1]/*">
							<fo:table-cell border="0.5pt solid black" padding="1mm">
								<fo:block><xsl:value-of select="local-name()"/></fo:block>
							</fo:table-cell>
						</xsl:for-each>
					</fo:table-row>
				</fo:table-header>
				<fo:table-body>
					<xsl:for-each select="sectionElements/item">
						<fo:table-row>
							<xsl:for-each select="*">
								<fo:table-cell border="0.5pt solid black" padding="1mm">
									<fo:block><xsl:value-of select="."/></fo:block>
								</fo:table-cell>
							</xsl:for-each>
						</fo:table-row>
					</xsl:for-each>
				</fo:table-body>
			</fo:table>
		</xsl:if>
		<fo:block start-indent="5mm">
			<xsl:apply-templates select="subsections/item"/>
		</fo:block>
	</xsl:template>
</xsl:stylesheet>
